// Stand-in for SQLCipher's database (net.sqlcipher.database.SQLiteDatabase): its native libraries
// are built for phones only, so the work is handed on to android.database.sqlite.
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/** Wraps a platform database. The shipped databases are not encrypted, so no key is used. */
public class SQLiteDatabase {

    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** There is no native library to load. */
    public static void loadLibs(Context context) {
    }

    /** The key is not used. */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    public static void releaseMemory() {
        android.database.sqlite.SQLiteDatabase.releaseMemory();
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
