/*
 * Turns the current row of a t_department cursor into a Department. getData reads uuid, name and
 * position by column name, so the caller must first move the cursor onto a row. A null or
 * malformed uuid string makes UUID.fromString throw.
 */
package cn.dorrerio.cd96.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import cn.dorrerio.cd96.bin.Department;

import java.util.UUID;

public class DepartmentCursorWrapper extends CursorWrapper{
    public DepartmentCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    public Department getData(){
        String uuid=getString(
                getColumnIndex(CD96DbSchema.DepartmentTable.Cols.UUID));
        String name=getString(
                getColumnIndex(CD96DbSchema.DepartmentTable.Cols.NAME));
        int position = getInt(
                getColumnIndex(CD96DbSchema.DepartmentTable.Cols.POSITION));

        Department department=new Department(UUID.fromString(uuid));
        department.setName(name);
        department.setPosition(position);

        return department;
    }
}
