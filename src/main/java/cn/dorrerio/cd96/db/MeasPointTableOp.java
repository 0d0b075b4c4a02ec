/*
 * Manages measurement points in t_meas_point: adding, updating, deleting, looking up by uuid or
 * name, and listing. queryMeasPoint is the single read path; it always sorts by the position
 * column and wraps results in MeasPointCursorWrapper. addMeasPoint relies on getCount to place
 * each new point last.
 */
package cn.dorrerio.cd96.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrerio.cd96.bin.MeasPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MeasPointTableOp {
    private SQLiteDatabase mDatabase;
    private Context mContext;

    public MeasPointTableOp(Context context){
        mContext = context;
        mDatabase = CD96BaseHelper.getInstance(context).getWritableDatabase();
    }
    /**
     * These column names match the ones MeasPointCursorWrapper reads back, so a point survives a
     * write and read round trip.
     */
    private static ContentValues getContentValue(MeasPoint measPoint){
        ContentValues values = new ContentValues();
        values.put("uuid", measPoint.getUUID().toString());
        values.put("name", measPoint.getName());
        values.put("info", measPoint.getInfo());
        values.put("level",measPoint.getnLeve());
        values.put("position",measPoint.getPosition());
        return values;
    }

    public void addMeasPoint(MeasPoint measPoint){
        // The new position is the current row count plus one; with 4 points stored, the new one
        // gets 5 and sorts last. It is set on the caller's object so that the object matches the
        // row.
        int positon = getCount() + 1;
        measPoint.setPosition(positon);

        ContentValues values = getContentValue(measPoint);
        mDatabase.insert("t_meas_point", null,values);
    }

    /**
     * Rewrites every column, uuid included, on the row with the same uuid; a point not yet stored
     * is not inserted.
     */
    public void updateMeasPoint(MeasPoint measPoint) {
        String uuidString = measPoint.getUUID().toString();
        ContentValues values = getContentValue(measPoint);
        mDatabase.update("t_meas_point", values,
                "uuid = ?",
                new String[]{uuidString});
    }

    /**
     * A null whereClause returns every row. Sorting by position here gives each list, lookup and
     * count the same order.
     */
    private MeasPointCursorWrapper queryMeasPoint(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query(
                "t_meas_point",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                "position");
        return new MeasPointCursorWrapper(cursor);
    }

    public List<MeasPoint> getMeasPoint(){
        List<MeasPoint> measPoints = new ArrayList<>();
        MeasPointCursorWrapper cursor = queryMeasPoint(null,null);

        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                measPoints.add(cursor.getMeasPoint());
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return measPoints;
    }

    /**
     * Returns null when no row has this uuid; otherwise the first row in position order.
     */
    public MeasPoint getMeasPoint(UUID id){
        MeasPointCursorWrapper cursor =queryMeasPoint("uuid =?",
                new String[] { id.toString() });

        try {
            if (cursor.getCount() == 0) {
                return null;
            }

            cursor.moveToFirst();
            return cursor.getMeasPoint();
        } finally {
            cursor.close();
        }
    }

    /**
     * Exact, case-sensitive match on name; any count above zero means the name is taken.
     */
    public boolean isExistName(String name){
        MeasPointCursorWrapper wrapper = queryMeasPoint("name =? ", new String[]{name});
        boolean isExist = wrapper.getCount() > 0;
        wrapper.close();
        return isExist;
    }



    public void delete(MeasPoint measPoint){
        String whereClause = "uuid =? ";
        String[] whereArgs = new String[]{measPoint.getUUID().toString()};
        mDatabase.delete("t_meas_point", whereClause, whereArgs);
    }


    /**
     * Writes the whole row, not only position, so the caller sets the new position on the object
     * before calling.
     */
    public void updatePosition(MeasPoint measPoint){
        ContentValues values = getContentValue(measPoint);
        mDatabase.update("t_meas_point",
                values,
                "uuid =? ",
                new String[]{measPoint.getUUID().toString()});

    }

    /**
     * Counts by fetching every row and closing the cursor straight after.
     */
    public int getCount(){
        MeasPointCursorWrapper cursorWrapper = queryMeasPoint(null, null);
        int count = cursorWrapper.getCount();
        cursorWrapper.close();
        return count;
    }

}
