// Stand-in for SQLCipher's open helper (net.sqlcipher.database.SQLiteOpenHelper). The app opens its
// databases itself (SQLiteDatabase.openDatabase), so this helper never holds one.
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

public abstract class SQLiteOpenHelper {

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Nothing is opened through the helper, so there is nothing to close. */
    public synchronized void close() {
    }
}
