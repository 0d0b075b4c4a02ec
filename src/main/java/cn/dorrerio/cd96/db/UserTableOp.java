/*
 * Manages users in t_user: adding, deleting, rewriting, and listing all users or those of one
 * department. query is the single read path; it sorts by position and wraps results in
 * UserCursorWrapper. add relies on getCount to place each new user last. Lists are filled in
 * position order and their cursors are closed in finally blocks.
 */
package cn.dorrerio.cd96.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrerio.cd96.bin.User;

import java.util.ArrayList;
import java.util.List;

public class UserTableOp {

    private Context mContext;
    private SQLiteDatabase mDatabase;

    public UserTableOp(Context context){
        mContext = context;
        mDatabase = CD96BaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * The column names match those UserCursorWrapper reads, and uuid is stored as text for the
     * uuid-based delete and update.
     */
    private ContentValues getContentValues(User user){
        ContentValues values = new ContentValues();
        values.put("uuid", user.getId().toString());
        values.put("department_id", user.getDepartmentId());
        values.put("name",user.getName());
        values.put("type", user.getType());
        values.put("position",user.getPosition());
        return values;
    }

    /**
     * A null whereClause selects every user. The position ordering carries through to every list
     * method.
     */
    private UserCursorWrapper query(String whereClause, String[] whereArgs){
        Cursor cursor = mDatabase.query(
                "t_user",
                null,
                whereClause,
                whereArgs,
                null,
                null,
                "position"
        );
        return new UserCursorWrapper(cursor);
    }

    /**
     * Position is the total user count plus one, across all departments; with 7 users stored, the
     * new one gets 8. Returns the row id, or -1 on failure.
     */
    public long add(User user){
        int positon = getCount() + 1;
        user.setPosition(positon);
        ContentValues values = getContentValues(user);
        return mDatabase.insert("t_user",null,values);
    }

    public List<User> getAllUser(){
        List<User> users = new ArrayList<>();
        UserCursorWrapper cursorWrapper = query(null, null);
        try {
            cursorWrapper.moveToFirst();
            while (!cursorWrapper.isAfterLast()) {
                users.add(cursorWrapper.getData());
                cursorWrapper.moveToNext();
            }
        }finally {
            cursorWrapper.close();
        }
        return users;
    }

    /**
     * Exact match on the department id, in position order; an unknown id gives an empty list.
     */
    public List<User> getUserByDepartmentId(String departmentId){
        List<User> users = new ArrayList<>();
        UserCursorWrapper cursorWrapper = query("department_id =?",
                new String[]{departmentId});
        try{
            cursorWrapper.moveToFirst();
            while (!cursorWrapper.isAfterLast()) {
                users.add(cursorWrapper.getData());
                cursorWrapper.moveToNext();
            }
        } finally {
            cursorWrapper.close();
        }
        return users;
    }

    /**
     * A user counts as existing only when both name and department id match, so the same name may
     * appear in different departments.
     */
    public boolean isExistUser(String name,String departmentId){
        boolean isExist;
        UserCursorWrapper cursorWrapper = query("name =?  and department_id =?",
                new String[]{name, departmentId});
        if (cursorWrapper.getCount() > 0) {
            isExist = true;
        } else {
            isExist = false;
        }
        cursorWrapper.close();
        return isExist;
    }

    public void delete(User user){
        String whereClause = "uuid =? ";
        String[] whereArgs = new String[]{user.getId().toString()};
       mDatabase.delete("t_user",whereClause,whereArgs);
    }

    /**
     * Rewrites every column of the row with this uuid, so position and the other fields all come
     * from the object passed in.
     */
    public void updatePosition(User user){
        ContentValues values = getContentValues(user);
        mDatabase.update(
                "t_user",
                values,
                "uuid =? ",
                new String[]{user.getId().toString()});
    }

    /**
     * Returns how many users belong to the department; 0 means it has none.
     */
    public int getUserInDepartment(String departmentId){
        UserCursorWrapper cursorWrapper = query("department_id =?",
                new String[]{departmentId});
        int count = cursorWrapper.getCount();
        cursorWrapper.close();
        return count;
    }

    /**
     * Counts all users by fetching every row; add uses this to choose the next position.
     */
    public int getCount(){
        UserCursorWrapper cursorWrapper = query(null, null);
        int count = cursorWrapper.getCount();
        cursorWrapper.close();
        return count;
    }

}
