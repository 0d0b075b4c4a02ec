/*
 * Stores the department, user name, meas_aim and meas_point strings of a LoginInfo in
 * t_login_info, which the code treats as a one-row table. isExistData tells whether a row is
 * there, add inserts one, update overwrites every row with the given values, getLoginInfo reads
 * the first row and delte empties the table. An inner cursor wrapper turns a row back into a
 * LoginInfo.
 */
package cn.dorrerio.cd96.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrerio.cd96.bin.LoginInfo;

import java.util.UUID;

public class LoginInfoTableOp {
    private SQLiteDatabase mDatabase;
    public LoginInfoTableOp(Context context){
        mDatabase=CD96BaseHelper.getInstance(context).getWritableDatabase();
    }

    private ContentValues getContentValues(LoginInfo loginInfo){
        ContentValues values=new ContentValues();
        values.put(CD96DbSchema.LoginInfoTable.Cols.UUID,loginInfo.getUUID().toString());
        values.put(CD96DbSchema.LoginInfoTable.Cols.DEPARTMENT,loginInfo.getDepartment());
        values.put(CD96DbSchema.LoginInfoTable.Cols.USER_NAME,loginInfo.getUser());
        values.put(CD96DbSchema.LoginInfoTable.Cols.MEAS_AIM,loginInfo.getMeasAim());
        values.put(CD96DbSchema.LoginInfoTable.Cols.MEAS_POINT,loginInfo.getMeasPoint());
        return values;
    }

    private LoginInfoCursorWrapper query(String whereClause,String[] whereArgs){
        Cursor cursor=mDatabase.query(
                CD96DbSchema.LoginInfoTable.TABLE_NAME,
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        return new LoginInfoCursorWrapper(cursor);
    }
    public boolean isExistData(){
        LoginInfoCursorWrapper cursorWrapper=query(null,null);
        boolean isExist=cursorWrapper.getCount()>0;
        cursorWrapper.close();
        return isExist;
    }
    public long add(LoginInfo loginInfo){
        ContentValues values=getContentValues(loginInfo);
        return mDatabase.insert(CD96DbSchema.LoginInfoTable.TABLE_NAME,null,values);
    }

    public long update(LoginInfo loginInfo){
        ContentValues values=getContentValues(loginInfo);
        // The null where clause applies the update to all rows, uuid included. The result is the
        // number of rows changed, so on an empty table nothing is written and 0 comes back; a
        // first row needs add.
        return mDatabase.update(CD96DbSchema.LoginInfoTable.TABLE_NAME,values,null,null);
    }

    /**
     * Returns null when the table is empty. If several rows exist, only the first one the
     * unordered query returns is used.
     */
    public LoginInfo getLoginInfo(){
        LoginInfo loginInfo=null;
        LoginInfoCursorWrapper cursorWrapper=query(null,null);
        if(cursorWrapper.getCount()>0){
            cursorWrapper.moveToFirst();
            loginInfo=cursorWrapper.getData();
        }
        cursorWrapper.close();
        return loginInfo;
    }
    public void delte(){
        // The null where clause deletes every row, so afterwards isExistData returns false.
        mDatabase.delete(CD96DbSchema.LoginInfoTable.TABLE_NAME,null,null);
    }

    /**
     * Private to this class, so rows of t_login_info become objects only through getLoginInfo.
     */
    private class LoginInfoCursorWrapper extends CursorWrapper{
        private LoginInfoCursorWrapper(Cursor cursor) {
            super(cursor);
        }

        /**
         * Reads the current row by column name. A null or malformed uuid string makes
         * UUID.fromString throw.
         */
        public LoginInfo getData(){
            String uuid=getString(
                    getColumnIndex(CD96DbSchema.LoginInfoTable.Cols.UUID));
            String department=getString(
                    getColumnIndex(CD96DbSchema.LoginInfoTable.Cols.DEPARTMENT));
            String userName=getString(
                    getColumnIndex(CD96DbSchema.LoginInfoTable.Cols.USER_NAME));
            String measAim=getString(
                    getColumnIndex(CD96DbSchema.LoginInfoTable.Cols.MEAS_AIM));
            String measPoint=getString(
                    getColumnIndex(CD96DbSchema.LoginInfoTable.Cols.MEAS_POINT));
            LoginInfo loginInfo=new LoginInfo(UUID.fromString(uuid));
            loginInfo.setDepartment(department);
            loginInfo.setUser(userName);
            loginInfo.setMeasAim(measAim);
            loginInfo.setMeasPoint(measPoint);
            return loginInfo;
        }
    }
}
