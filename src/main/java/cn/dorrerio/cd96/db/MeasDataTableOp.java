/*
 * Keeps measurement records in table t_meas_data on the database handle returned by
 * CD96BaseHelper. addMeasData and delete write rows, with getContentValues mapping a MeasData to
 * columns. getMeasDataCursor turns a SearchField into a WHERE clause and passes it to rawQuery,
 * which sorts by descending _id and returns pages of 500 rows. The count helpers and getAllDisc
 * methods run their own queries and close their cursors. The cursor from getMeasDataCursor is the
 * caller's to close.
 */
package cn.dorrerio.cd96.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrerio.cd96.bin.MeasData;
import cn.dorrerio.cd96.bin.SearchField;

import java.util.ArrayList;
import java.util.List;

public class MeasDataTableOp {

    /**
     * Set once in the constructor and shared by every method; one writable handle serves inserts,
     * deletes and reads alike.
     */
    private SQLiteDatabase mDatabase;

    public MeasDataTableOp(Context context) {
        mDatabase = CD96BaseHelper.getInstance(context).getWritableDatabase();
    }


    /**
     * The column names here are the same ones the searches and count helpers filter on. uuid is
     * stored as text so delete can match it with a plain string argument.
     */
    private ContentValues getContentValues(MeasData measData){
        ContentValues values = new ContentValues();
        values.put("uuid", measData.getUUID().toString());
        values.put("meas_point", measData.getMeasPoint());
        values.put("use_meter",measData.getUserMeter());
        values.put("meas_user", measData.getMeasUser());
        values.put("meas_aim", measData.getMeasAim());
        values.put("meas_department", measData.getDepartment());
        values.put("meas_item_code",measData.getMeasItemCode());
        values.put("meas_item_mode",measData.getMeasMode());
        values.put("meas_item_meas_data_count",measData.getMeasDataCount());
        values.put("meas_data",measData.getMeasDataString());
        values.put("meas_date",measData.getMeasDate());
        return values;
    }

    public void addMeasData(MeasData measData){
        ContentValues values = getContentValues(measData);
        mDatabase.insert("t_meas_data",null,values);
    }

    /**
     * Fetches all columns with no ordering, so row order is unspecified; the count helpers that
     * use it only need getCount.
     */
    private MeasDataCursorWrapper query(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query(
                "t_meas_data",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                null
        );
        return new MeasDataCursorWrapper(cursor);
    }

    /**
     * whereClause must be non-empty because " where " is always appended. A negative offset drops
     * the limit and returns every match. For offset 1000 the query ends "order by _id desc limit
     * 500 offset 1000", giving matches 1001 to 1500 counted from the highest _id.
     */
    private MeasDataCursorWrapper rawQuery(String whereClause, String[] whereArgs, int offset){
        String sql = "select * from t_meas_data";
        sql += " where " + whereClause;
        sql += " order by _id desc";
        if (offset >= 0) {
            sql += " limit 500 offset " + offset;
        }
        Cursor cursor = mDatabase.rawQuery(sql,whereArgs);
        return new MeasDataCursorWrapper(cursor);
    }

    /**
     * The date range is always present and is written into the SQL text as numbers. Each string
     * filter is added with a ? placeholder only when its value is neither "全部" nor "ALL", and its
     * value is appended to whereArgsList at the same moment, which keeps placeholders and
     * arguments in the same order. Example: point "P1", item code 3, other filters wildcard gives
     * "meas_date between S and E and meas_point =?  and meas_item_code = 3" with arguments {"P1"}.
     */
    public MeasDataCursorWrapper getMeasDataCursor(SearchField searchField, int offset){
        List<String> whereArgsList = new ArrayList<String>();
        String whereClause = "meas_date"
                + " between "
                + searchField.getStartTime()
                + " and "
                + searchField.getEndTime();
        // equals is called on the getter's result, so a null point name throws
        // NullPointerException; the same holds for the later string filters.
        if (!(searchField.getMeasPointName().equals("全部") || searchField.getMeasPointName().equals("ALL"))){
            whereClause += " and meas_point =? ";
            whereArgsList.add(searchField.getMeasPointName());
        }

        // A negative item code or mode means "no filter"; these are integers, so they are
        // concatenated rather than bound.
        if (searchField.getMeasItemCode() >= 0){
            whereClause += " and meas_item_code = ";
            whereClause += searchField.getMeasItemCode();
        }

        if (searchField.getMeasItemMode() >= 0){
            whereClause += " and meas_item_mode = ";
            whereClause += searchField.getMeasItemMode();
        }

        if (!(searchField.getDepartment().equals("全部") || searchField.getDepartment().equals("ALL"))){
            whereClause += " and "
                    + "meas_department"
                    + " =? ";
            whereArgsList.add(searchField.getDepartment());
        }

        if (!(searchField.getMeasUser().equals("全部") || searchField.getMeasUser().equals("ALL"))){
            whereClause += " and "
                    + "meas_user"
                    + " =? ";
            whereArgsList.add(searchField.getMeasUser());
        }
        if (!(searchField.getMeasAim().equals("全部") || searchField.getMeasAim().equals("ALL")) ){
            whereClause += " and "
                    + "meas_aim"
                    + " =? ";
            whereArgsList.add(searchField.getMeasAim());
        }
        if (!(searchField.getUseMeter().equals("全部") || searchField.getUseMeter().equals("ALL"))){
            whereClause += " and "
                    + "use_meter"
                    + " =? ";
            whereArgsList.add(searchField.getUseMeter());
        }
        MeasDataCursorWrapper cursor;
        // When no string filter applied, null is passed as the argument array, which matches a
        // clause with no ? placeholders.
        int whereSize = whereArgsList.size();
        if (whereSize > 0) {
            String[] whereArgs = new String[whereSize];
            for (int i = 0; i < whereSize; i++){
                whereArgs[i] = whereArgsList.get(i);
            }
            cursor = rawQuery(whereClause,whereArgs, offset);
        } else {
            cursor = rawQuery(whereClause, null, offset);
        }
        return cursor;
    }

    /**
     * Runs the full search unpaged (offset -1) and returns the number of matching rows, so 0 means
     * nothing matches.
     */
    public int isExistData(SearchField searchField){
        MeasDataCursorWrapper cursor = getMeasDataCursor(searchField, -1);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Exact-match count on one column, using the unordered query; a return of 0 means no record
     * uses this aim.
     */
    public int isMeasAimHasData(String measAim){
        MeasDataCursorWrapper cursor = query("meas_aim =? ",new String[]{measAim});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same pattern as isMeasAimHasData, on meas_point.
     */
    public int isMeasPointHasData(String measPoint){
        MeasDataCursorWrapper cursor = query("meas_point =? ",new String[]{measPoint});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same pattern, on meas_department.
     */
    public int isDepartmentHasData(String department){
        MeasDataCursorWrapper cursor = query("meas_department =? ",new String[]{department});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Same pattern, on meas_user.
     */
    public int isUserHasData(String name){
        MeasDataCursorWrapper cursor = query("meas_user =? ",new String[]{name});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Matches on the stored uuid text; if no row matches, the table is unchanged.
     */
    public void delete(MeasData measData){
        String whereClause = "uuid =? ";
        String[] whereArgs = new String[]{measData.getUUID().toString()};
        mDatabase.delete("t_meas_data", whereClause,whereArgs);
    }

    //获取全部的测试仪表
    public List<String> getAllDiscMeter() {
        // DISTINCT yields each meter value once, in no set order.
        String sql = "SELECT DISTINCT use_meter" +
                " from t_meas_data";
        List<String> useMeters = new ArrayList<>();
        try (Cursor cursor = mDatabase.rawQuery(sql, null)) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String meter = cursor.getString(cursor.getColumnIndex("use_meter"));
                useMeters.add(meter);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return useMeters;
    }

    //获取全部的测量点名称
    public List<String> getAllDiscMeasPoint() {
        // Same distinct-value loop as getAllDiscMeter, on meas_point.
        String sql = "SELECT DISTINCT meas_point from t_meas_data";
        List<String> results = new ArrayList<>();
        try (Cursor cursor = mDatabase.rawQuery(sql, null)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String result = cursor.getString(cursor.getColumnIndex("meas_point"));
                results.add(result);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return results;
    }

    //获取指定测量点 全部的测量项目代码
    public List<Integer> getAllDiscMeasItem(String measpoint) {
        // The point name is bound through the placeholder. String.valueOf turns a null name into
        // the text "null" rather than throwing.
        String sql = "SELECT DISTINCT meas_item_code";
        sql += " from t_meas_data";
        sql += " where meas_point=?";

        List<Integer> results = new ArrayList<>();

        try (Cursor cursor = mDatabase .rawQuery(sql, new String[]{String.valueOf(measpoint)})) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Item codes are read as int, matching the integer comparison used in
                // getMeasDataCursor.
                int result = cursor.getInt(cursor.getColumnIndex("meas_item_code"));
                results.add(result);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return results;
    }

}
