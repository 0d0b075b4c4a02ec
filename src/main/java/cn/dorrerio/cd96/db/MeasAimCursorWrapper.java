/*
 * Builds a MeasAim from the current row of a t_meas_aim cursor, reading uuid, name and position by
 * column name. The cursor must already sit on a row, and a null or malformed uuid string makes
 * UUID.fromString throw. MeasAimTableOp gets it from its query method.
 */
package cn.dorrerio.cd96.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import cn.dorrerio.cd96.bin.MeasAim;

import java.util.UUID;

/**
 * Cursor到检测目的读本信息对象已经转换
 */
public class MeasAimCursorWrapper extends CursorWrapper{
    public MeasAimCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public MeasAim getData() {
        String uuidStr=getString(
                getColumnIndex(CD96DbSchema.MeasAimTable.Cols.UUID));
        String name=getString(
                getColumnIndex(CD96DbSchema.MeasAimTable.Cols.NAME));
        int position=getInt(
                getColumnIndex(CD96DbSchema.MeasAimTable.Cols.POSITION));

        MeasAim timeMeasAim=new MeasAim(UUID.fromString(uuidStr));
        timeMeasAim.setName(name);
        timeMeasAim.setPosition(position);
        return  timeMeasAim;
    }
}
