/*
 * Stores and verifies the app password in t_password. addPassword creates a Password whose id
 * serves as the salt and stores only the PBKDF2 hash of the text. checkPassword reads the first
 * row, rehashes the input with that row's uuid and compares the results. deletePassword clears
 * every row, and isExistPassword tests whether any row exists.
 */
package cn.dorrerio.cd96.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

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
        // The same id text goes into uuid, so checkPassword can read it back as the salt and
        // recompute the hash.
        values.put("password",hash(password.getPassword(), password.getId().toString()));
        return values;
    }

    /**
     * Only a salted PBKDF2 hash is stored; the row's uuid is its salt.
     */
    private static String hash(String passwordStr, String salt){
        try {
            // 10000 iterations with a 256-bit key give 32 bytes; Base64 with NO_WRAP turns them
            // into a 44-character string with no line break.
            PBEKeySpec spec = new PBEKeySpec(passwordStr.toCharArray(), salt.getBytes(), 10000, 256);
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(key, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Turns the checked exception, raised for example when the algorithm is unavailable,
            // into an unchecked one so callers need no handler.
            throw new IllegalStateException(e);
        }
    }

    public void deletePassword(){
        mDatabase.delete("t_password",null,null);
    }

    /**
     * Returns the new row id, or -1 if the insert fails. Rows already in the table are kept, so
     * callers clear them with deletePassword first if only one password should remain.
     */
    public long addPassword(String passwordStr){
        Password password = new Password();
        password.setPassword(passwordStr);
        ContentValues values = getContentValues(password);
        return mDatabase.insert("t_password", null, values);
    }

    public boolean isExistPassword(){
        Cursor cursor = query();
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * With an empty table, false is returned without any hashing.
     */
    public boolean checkPassword(String passwordStr){
        boolean isEqual = false;
        Cursor cursor = query();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String pass = cursor.getString(cursor.getColumnIndex("password"));
            String salt = cursor.getString(cursor.getColumnIndex("uuid"));
            // MessageDigest.isEqual compares the two byte arrays in time that does not depend on
            // where they first differ.
            if (MessageDigest.isEqual(hash(passwordStr, salt).getBytes(), pass.getBytes())) {
                isEqual = true;
            }
        }
        cursor.close();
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
