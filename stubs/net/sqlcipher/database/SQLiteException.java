// Stand-in for SQLCipher's exception (net.sqlcipher.database.SQLiteException).
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {
}
