package cn.dorrerio.cd96.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.dorrerio.cd96.bin.Password;

public class PasswordTableOp {
    private Context mContext;
    private SQLiteDatabase mDatabase;

    public PasswordTableOp(Context context){
        mContext = context;
        mDatabase = CD96BaseHelper.getInstance(context).getWritableDatabase();
    }

    private ContentValues getContentValues(Password password){
        ContentValues values = new ContentValues();
        values.put("uuid", password.getId().toString());
        values.put("password",password.getPassword());
        return values;
    }

    public void deletePassword(){
        mDatabase.delete("t_password",null,null);
    }

    public long addPassword(String passwordStr){
        Password password = new Password();
        password.setPassword(passwordStr);
        ContentValues values = getContentValues(password);
        return mDatabase.insert("t_password", null, values);
    }

    public boolean isExistPassword(){
        Cursor cursor = query();
        return cursor.getCount() > 0;
    }

    public boolean checkPassword(String passwordStr){
        boolean isEqual = false;
        Cursor cursor = query();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String pass = cursor.getString(cursor.getColumnIndex("password"));
            if (passwordStr.equals(pass)) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    private Cursor query(){
        Cursor cursor = mDatabase.query("t_password",
                null,
                null,
                null,
                null,
                null,
                null);
        return cursor;
    }
}
