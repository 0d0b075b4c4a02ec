/*
 * Creates and opens the app's SQLite database and gives every table class the same helper.
 * getInstance builds the helper on first use and returns that object afterwards. The first
 * getWritableDatabase call on a new file runs onCreate, which makes the seven tables named in
 * CD96DbSchema.
 */
package cn.dorrerio.cd96.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CD96BaseHelper extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file. onCreate runs only
     * for a new file, so a table or column added there reaches an existing database only through a
     * higher VERSION and onUpgrade.
     */
    private static final int VERSION = 1;

    /**
     * Shared by every caller of getInstance, so all table classes work on one SQLiteDatabase
     * object.
     */
    private static  CD96BaseHelper mInstance=null;

    public CD96BaseHelper(Context context) {
        super(context, CD96DbSchema.DATABASE_NAME,  null, VERSION);
    }

    public static CD96BaseHelper getInstance(Context ctx) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (mInstance == null) {
            mInstance = new CD96BaseHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column after _id has no declared type, so SQLite keeps each value in the type it
        // was bound with, for example position as an integer and uuid as text. These names must
        // match the strings in CD96DbSchema, which the queries use.
        String sqlCreateTableMeasPoint = "create table t_meas_point("
                + "_id integer primary key autoincrement,"
                + "uuid,name,info,position,level"+")";

        String sqlCreateTableMeasData = "create table t_meas_data("
                + "_id integer primary key autoincrement,"
                +"uuid,meas_point,meas_date,use_meter,meas_aim,meas_user,meas_department,"
                +"meas_item_code,meas_item_mode,meas_item_meas_data_count,meas_data"

                + ")";

        String sqlCreateTableDepartment = "create table t_department("
                + "_id integer primary key autoincrement,"
                + "uuid,position,name"+")";

        String sqlCreateTableUser = "create table t_user("
                + "_id integer primary key autoincrement,"
                + "uuid,department_id,name,type,position"+")";

        String sqlCreateTableMeasAim = "create table t_meas_aim("
                + "_id integer primary key autoincrement,"
                + "uuid,name,position"+")";

        String sqlCreateTableLoginInfo= "create table t_login_info("
                + "_id integer primary key autoincrement,"
                + "uuid,department,user_name,meas_aim,meas_point"+")";

        String sqlCreateTablePassword= "create table t_password("
                + "_id integer primary key autoincrement,"
                + "uuid,password"+")";

        db.execSQL(sqlCreateTableMeasPoint);
        db.execSQL(sqlCreateTableMeasData);
        db.execSQL(sqlCreateTableDepartment);
        db.execSQL(sqlCreateTableUser);
        db.execSQL(sqlCreateTableMeasAim);
        db.execSQL(sqlCreateTableLoginInfo);
        db.execSQL(sqlCreateTablePassword);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
