/*
 * Converts the current row of a t_meas_data cursor into a MeasData. getMeasData reads all eleven
 * mapped columns by name, so it works with any column order in the query. It then copies the
 * values onto a MeasData built from the row's uuid.
 */
package cn.dorrerio.cd96.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import cn.dorrerio.cd96.bin.MeasData;

import java.util.UUID;

public class MeasDataCursorWrapper extends CursorWrapper {
    public MeasDataCursorWrapper(Cursor cursor){
        super(cursor);
    }

    public MeasData getMeasData(){
        String uuidString=getString(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.UUID));
        // meas_date is read as a long. The three meas_item columns below are read as ints, and the
        // remaining columns as strings.
        long measDate=getLong(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_DATE));
        String measPoint=getString(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_POINT));
        String userMeter=getString(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.USE_METER));
        String measUser=getString(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_USER));
        String measAim=getString(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_AIM));
        String department=getString(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_DEPARTMENT));
        int measItemCodeInt=getInt(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_ITEM_CODE));
        int measItemMode=getInt(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_ITEM_MODE));
        int measItemMeasDataCount=getInt(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_ITEM_MEAS_DATA_COUNT));
        String measDataString=getString(
                getColumnIndex(CD96DbSchema.MeasDataTable.Cols.MEAS_DATA));

        //填充数据
        MeasData measData=new MeasData(UUID.fromString(uuidString));
        measData.setMeasPoint(measPoint);
        measData.setMeasUser(measUser);
        measData.setMeasAim(measAim);
        // The use_meter column is passed to setUserMeter.
        measData.setUserMeter(userMeter);
        measData.setDepartment(department);
        measData.setMeasDate(measDate);
        measData.setMeasItemCode(measItemCodeInt);
        measData.setMeasMode(measItemMode);
        measData.setMeasDataCount(measItemMeasDataCount);
        measData.setMeasDataString(measDataString);

        return measData;
    }
}
