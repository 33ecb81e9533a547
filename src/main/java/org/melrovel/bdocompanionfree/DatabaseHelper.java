package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Holds a read-only SQLCipher copy of an asset database in the app's files directory.
 * copyDatabaseIfNeeded must run before open so that the file exists.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;
    public SQLiteDatabase database;
    private String databaseName;
	private String downloadedFileName;
    private final String databasePath;
    private final SharedPreferences settings;
    private static final int DATABASE_VERSION = 3;

    static {
        // The native library has to be loaded before getCS() is first called, so it is loaded once
        // when the class loads.
        System.loadLibrary("helper");
    }
    private native String getCS();

    public DatabaseHelper(Context context, String databaseName){
        super(context, databaseName, null, DATABASE_VERSION);

        // The copy goes in getFilesDir(), not the databases directory the superclass uses, so
        // open opens it by this path.
        this.databasePath = context.getFilesDir().getAbsolutePath() + "/" + databaseName;
        this.context = context;
        this.databaseName = databaseName;
		this.downloadedFileName = "dl-"+databaseName;
        this.settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private boolean isCopyCurrent(){
        try {
            File f = new File(this.databasePath);
            // The copy counts as current only if the file exists and the stored marker for this
            // name equals 181. Any other value, including the -1 default, causes a recopy.
            boolean versionCurrent = this.settings.getInt("dbVersion-"+this.databaseName, -1) == 181;
            return f.exists() && versionCurrent;
        } catch (SQLiteException e){
            e.printStackTrace();
        }
        return false;
    }

    private void copyFromAssets() throws IOException {
        try {
            InputStream myInput = this.context.getAssets().open(this.databaseName);
            // Path to the just created empty db
            OutputStream myOutput = new FileOutputStream(this.databasePath);

            // transfer bytes from the input file to the output file
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (Exception e){
            e.printStackTrace();
            // A missing or partial copy must not count as current, so it is copied again next time.
            new File(this.databasePath).delete();
        }
    }

    public void copyDatabaseIfNeeded(){
        if(!isCopyCurrent()) {
            try {
                copyFromAssets();
				// The marker is written only after copyFromAssets returns, so if the process dies
				// mid-copy the copy is redone on the next start.
				this.settings.edit().putInt("dbVersion-"+this.databaseName, 181).commit();
            } catch (IOException e) {
                e.printStackTrace();
                throw new Error("Error copying database");
            } finally {
                // Runs whether or not the copy worked, so no handle to the replaced file stays
                // open.
                this.close();
            }
        }
    }

    @Override
    public synchronized void close() {
        if(database != null)
            this.database.close();
        SQLiteDatabase.releaseMemory();
        super.close();
    }

    //Opens the new db from /data dir if it exists
    public boolean open(){
        String path = this.databasePath;
		
		if(this.databaseName.equals("tm.db")) { // a downloaded copy of tm.db takes precedence
			// getFileStreamPath resolves the name in the same files directory, e.g. "dl-tm.db".
			File f = this.context.getFileStreamPath(this.downloadedFileName);
			if(f.exists())
				path = f.getAbsolutePath();
		}
		
        String accessCs = getCS();
        // This opens the file directly by path with the native key, so onCreate and onUpgrade
        // never run for this handle.
        database = SQLiteDatabase.openDatabase(path, accessCs, null, SQLiteDatabase.OPEN_READONLY);
        return database.isOpen();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //if you want to create tables use this.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        //hook for upgrading an existing database
    }
}
