/*
 * Converts the current row of a t_meas_point cursor into a MeasPoint; MeasPointTableOp wraps its
 * query results in this class and calls getMeasPoint after moving to a row.
 */
package cn.dorrerio.cd96.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import cn.dorrerio.cd96.bin.MeasPoint;

import java.util.UUID;

public class MeasPointCursorWrapper extends CursorWrapper {

    public MeasPointCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads whatever row the cursor is on, so the caller must position it first. UUID.fromString
     * throws IllegalArgumentException if the stored uuid text is not a valid UUID.
     */
    public MeasPoint getMeasPoint() {
        String uuidString = getString(getColumnIndex("uuid"));
        String nameString = getString(getColumnIndex("name"));
        String infoString = getString(getColumnIndex("info"));
        int levelInt = getInt(getColumnIndex("level"));
        int positon = getInt(getColumnIndex("position"));
        MeasPoint measPoint = new MeasPoint(UUID.fromString(uuidString));
        measPoint.setName(nameString);
        measPoint.setInfo(infoString);
        measPoint.setnLeve(levelInt);
        measPoint.setPosition(positon);
        return measPoint;
    }
}
