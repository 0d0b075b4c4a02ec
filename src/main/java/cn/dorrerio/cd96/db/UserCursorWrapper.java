/*
 * Turns the current row of a t_user cursor into a User; UserTableOp wraps its queries in this
 * class and calls getData once the cursor is on a row.
 */
package cn.dorrerio.cd96.db;

import android.database.Cursor;
import android.database.CursorWrapper;

import cn.dorrerio.cd96.bin.User;

import java.util.UUID;

public class UserCursorWrapper extends CursorWrapper {

    public UserCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    /**
     * Reads the current row, so the cursor must be positioned first; an invalid uuid text makes
     * UUID.fromString throw IllegalArgumentException.
     */
    public User getData(){
        String uuid = getString(getColumnIndex("uuid"));
        String departmentid = getString(getColumnIndex("department_id"));
        String name = getString(getColumnIndex("name"));
        String type = getString(getColumnIndex("type"));
        int position = getInt(getColumnIndex("position"));

        User user = new User(UUID.fromString(uuid));
        user.setDepartmentId(departmentid);
        user.setName(name);
        user.setType(type);
        user.setPosition(position);
        return user;
    }
}
