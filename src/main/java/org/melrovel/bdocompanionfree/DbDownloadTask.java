/*
 * Downloads a database file over HTTP on a worker thread, writes it to app-private storage, and
 * then stores the given version number in SharedPreferences under "version-time-db". Creating an
 * instance starts the task at once, so callers only construct it and wait for the callback. The
 * callback gets true on success, and false when the context is null or any step throws.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads the time database into app storage and records its version
class DbDownloadTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Called on the main thread from onPostExecute with the task's outcome. It must not be null,
     * because onPostExecute calls it without a check.
     */
    public static interface ResultCallback {
        void onResult(Boolean result);
    }

    private SharedPreferences prefs;
    private int versionTime;
    private Context context;
    private ResultCallback callback;

    public DbDownloadTask(SharedPreferences prefs, int versionTime, Context context,
                          ResultCallback callback) {
        this.prefs = prefs;
        this.versionTime = versionTime;
        this.context = context;
        this.callback = callback;

        // Starts the task from the constructor. An AsyncTask can execute only once, so each
        // download needs a new instance.
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {


        if (context == null)
            return false;

        HttpURLConnection connection = null;

        try {
            // The download goes to a side file, which replaces dl-tm.db only once it is complete,
            // so a failed download leaves the earlier copy in place.
            FileOutputStream fileOutput = context.openFileOutput("dl-tm.db.part", Context.MODE_PRIVATE);

            // The bdocompanion.update.server system property can override the base address.
            // Without that property, the built-in default is used.
            URL url = new URL(System.getProperty("bdocompanion.update.server", "https://app.companion.example") + "/bdo/tm-401.php?key=YOUR_API_KEY");
            connection = (HttpURLConnection) url.openConnection();

            connection.connect();

            InputStream inputStream = new BufferedInputStream(connection.getInputStream());

            byte[] chunk = new byte[1024];
            int dataLength = 0;

            // read returns -1 at the end of the stream. Only dataLength bytes are written, since
            // the last chunk may fill only part of the 1024-byte buffer.
            while ((dataLength = inputStream.read(chunk)) != -1) {
                fileOutput.write(chunk, 0, dataLength);
            }

            fileOutput.close();
            fileOutput.flush();

            inputStream.close();
            context.getFileStreamPath("dl-tm.db.part").renameTo(context.getFileStreamPath("dl-tm.db"));

            // Commit updated version
            prefs.edit().putInt("version-time-db", versionTime).commit();

            return true;
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean isSuccessful) {
        callback.onResult(isSuccessful);
    }

}
