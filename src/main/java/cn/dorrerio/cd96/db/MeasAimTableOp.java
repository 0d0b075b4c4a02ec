/*
 * Reads and writes t_meas_aim through the database shared by CD96BaseHelper, in the same pattern
 * as the department table class. Reads go through query, which sorts by position and wraps rows in
 * MeasAimCursorWrapper. add places a new row after the existing ones, and updatePosition rewrites
 * a row found by uuid.
 */
package cn.dorrerio.cd96.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrerio.cd96.bin.MeasAim;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测目的类数据库操作
 */
public class MeasAimTableOp {
    private Context mContext;
    private SQLiteDatabase mDatabase;
    /**
     * 检测目的读本信息类数据库操作初始化
     */
    public MeasAimTableOp(Context context){
        mContext=context;
        mDatabase= CD96BaseHelper.getInstance(context).getWritableDatabase();
    }

    private ContentValues getContentValues(MeasAim measAim){
        ContentValues values=new ContentValues();
        values.put(CD96DbSchema.MeasAimTable.Cols.UUID,measAim.getUUID().toString());
        values.put(CD96DbSchema.MeasAimTable.Cols.NAME,measAim.getName());
        values.put(CD96DbSchema.MeasAimTable.Cols.POSITION,measAim.getPosition());
        return values;
    }

    private MeasAimCursorWrapper query(String whereClause,String[] whereArgs){
        Cursor cursor=mDatabase.query(
                CD96DbSchema.MeasAimTable.TABLE_NAME,
                null,
                whereClause,
                whereArgs,
                null,
                null,
                CD96DbSchema.MeasAimTable.Cols.POSITION
        );
        return new MeasAimCursorWrapper(cursor);
    }

    /**
     * 向数据库插入一条数据
     */
    public long add(MeasAim measAim){
        // With two rows stored, the new one gets position 3. The passed object is changed in
        // place. The result is the row id from insert, or -1 when the insert fails.
        int position=getCount()+1;
        measAim.setPosition(position);
        ContentValues values=getContentValues(measAim);
        return mDatabase.insert(CD96DbSchema.MeasAimTable.TABLE_NAME,null,values);
    }

    /**
     * 数据库中获得所有数据
     * @return List<MeasAim>
     */
    public List<MeasAim> getAllData(){
        List<MeasAim> measAims=new ArrayList<>();
        MeasAimCursorWrapper cursorWrapper=query(null,null);

        try{
            // On an empty table isAfterLast is true right after moveToFirst, so an empty list
            // comes back. The finally block closes the cursor even if getData throws.
            cursorWrapper.moveToFirst();
            while (!cursorWrapper.isAfterLast()){
                measAims.add(cursorWrapper.getData());
                cursorWrapper.moveToNext();
            }
        }finally {
            cursorWrapper.close();
        }
        return measAims;
    }

    /**
     * 判断检测目的名称是否已存在，
     * @param name 待判断的检测目的的名称
     * @return 数据库没有该名称，返回false,否则返回true。
     */
    public boolean isExistName(String name){
        // Under SQLite's default text comparison the match is exact and case-sensitive.
        String whereClause= CD96DbSchema.MeasAimTable.Cols.NAME+" =? ";
        String[] whereArgs = new String[]{name};
        MeasAimCursorWrapper cursorWrapper=query(whereClause,whereArgs);
        boolean isExist=cursorWrapper.getCount()>0;
        cursorWrapper.close();
        return isExist;
    }

    /**
     * 从数据库中删除一条记录
     * @param measAim 待删除的对象
     */
    public void delete(MeasAim measAim){
        // Matches on uuid, so every row with this object's uuid is removed. The other rows keep
        // their positions unchanged.
        String whereClause= CD96DbSchema.MeasAimTable.Cols.UUID+" =? ";
        String[] whereArgs = new String[]{measAim.getUUID().toString()};
        mDatabase.delete(CD96DbSchema.MeasAimTable.TABLE_NAME,whereClause,whereArgs);
    }

    /**
     * 更新记录中的位置信息
     * @param measAim 待更新的记录
     */
    public void updatePosition(MeasAim measAim){
        // All mapped columns are written, so name and uuid are also rewritten from the object, not
        // only position.
        ContentValues values=getContentValues(measAim);
        mDatabase.update(
                CD96DbSchema.MeasAimTable.TABLE_NAME,
                values,
                CD96DbSchema.MeasAimTable.Cols.UUID+" =? ",
                new String[]{measAim.getUUID().toString()}
        );
    }

    /**
     * add uses this to pick the next position. It loads all rows in order to count them.
     */
    public int getCount(){
        MeasAimCursorWrapper cursorWrapper=query(null,null);
        int count=cursorWrapper.getCount();
        cursorWrapper.close();
        return count;
    }
}
