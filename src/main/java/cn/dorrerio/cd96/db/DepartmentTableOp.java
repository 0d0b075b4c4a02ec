/*
 * Reads and writes t_department through the database shared by CD96BaseHelper. Every read goes
 * through query, which sorts by position and wraps the cursor in DepartmentCursorWrapper. add
 * gives a new row the position count plus one, so it sorts last. getIdOrSaveName looks up a name
 * and adds it when it is absent.
 */
package cn.dorrerio.cd96.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrerio.cd96.bin.Department;

import java.util.ArrayList;
import java.util.List;

public class DepartmentTableOp {
    private Context mContext;
    /**
     * Taken once in the constructor from the shared helper. The methods here never close it,
     * because the other table classes use the same object.
     */
    private SQLiteDatabase mDatabase;

    public DepartmentTableOp(Context context){
        mContext=context;
        mDatabase=CD96BaseHelper.getInstance(context).getWritableDatabase();

    }

    private ContentValues getContentValues(Department department){
        ContentValues values=new ContentValues();
        values.put(CD96DbSchema.DepartmentTable.Cols.UUID,department.getId().toString());
        values.put(CD96DbSchema.DepartmentTable.Cols.NAME,department.getName());
        values.put(CD96DbSchema.DepartmentTable.Cols.POSITION,department.getPosition());
        return values;
    }

    /**
     * With three rows already stored, getCount returns 3 and the new row gets position 4. The
     * department object is changed in place. The result is the row id from insert, or -1 when the
     * insert fails.
     */
    public Long add(Department department){
        int position=getCount()+1;
        department.setPosition(position);
        ContentValues values=getContentValues(department);
        return mDatabase.insert(CD96DbSchema.DepartmentTable.TABLE_NAME,null,values);
    }

    private DepartmentCursorWrapper query(String whereClause,String[] whereArgs){
        Cursor cursor=mDatabase.query(
                CD96DbSchema.DepartmentTable.TABLE_NAME,
                null,
                whereClause,
                whereArgs,
                null,
                null,
                CD96DbSchema.DepartmentTable.Cols.POSITION
        );
        return new DepartmentCursorWrapper(cursor);
    }

    public List<Department> getAllDepartment(){
        List<Department> mainDepartments=new ArrayList<>();
        DepartmentCursorWrapper cursor=query(null,null);

        try{
            // On an empty table moveToFirst fails and isAfterLast is true at once, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                mainDepartments.add(cursor.getData());
                cursor.moveToNext();
            }
        }finally {
            cursor.close();
        }
        return  mainDepartments;
    }

    public boolean isExistName(String name){
        boolean isExist=false;
        String whereClause= CD96DbSchema.DepartmentTable.Cols.NAME+" =?";
        String[] whereArgs = new String[]{name};
        DepartmentCursorWrapper cursor=query(whereClause,whereArgs);
        if(cursor.getCount()>0)
            isExist=true;
        cursor.close();
        return isExist;
    }

    /**
     * Returns the uuid of the first row with this name, in position order. When no row matches, a
     * new Department with this name is added through add, taking the last position, and its id is
     * returned.
     */
    public String getIdOrSaveName(String name){
        String id;
        String whereClause= CD96DbSchema.DepartmentTable.Cols.NAME+" =?";
        String[] whereArgs = new String[]{name};
        DepartmentCursorWrapper cursor=query(whereClause,whereArgs);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            id=cursor.getData().getId().toString();
        }else {
            Department department=new Department();
            department.setName(name);
            add(department);
            id=department.getId().toString();
        }
        cursor.close();
        return id;
    }

    /**
     * Returns null when no row has this uuid.
     */
    public Department getDepartmentByid(String id){
        Department department=null;
        String whereClause= CD96DbSchema.DepartmentTable.Cols.UUID+" =?";
        String[] whereArgs = new String[]{id};
        DepartmentCursorWrapper cursor=query(whereClause,whereArgs);
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            department=cursor.getData();
        }
        cursor.close();
        return department;
    }

    public  void delete(Department department){
        String whereClause= CD96DbSchema.DepartmentTable.Cols.UUID+" =? ";
        String[] whereArgs = new String[]{department.getId().toString()};
        mDatabase.delete(CD96DbSchema.DepartmentTable.TABLE_NAME,whereClause,whereArgs);
    }

    /**
     * Writes every mapped column, not only position, to the row with this department's uuid. The
     * stored name is therefore also replaced by the object's current name.
     */
    public void updatePosition(Department department){
        ContentValues values=getContentValues(department);
        mDatabase.update(
                CD96DbSchema.DepartmentTable.TABLE_NAME,
                values,
                CD96DbSchema.DepartmentTable.Cols.UUID+" =? ",
                new String[]{department.getId().toString()}
        );
    }

    /**
     * Counts by loading all rows through query. add relies on this count to pick the next
     * position.
     */
    public int getCount(){
        DepartmentCursorWrapper cursorWrapper=query(null,null);
        int count=cursorWrapper.getCount();
        cursorWrapper.close();
        return count;
    }
}
