/*
 * Keeps the downloaded timetable database in step with the server version. checkForUpdate and
 * downloadUpdate both run InternetCheck and then VersionChecker through callbacks, comparing the
 * remote version with "version-time-db" in the private "settings" preferences. forceRedownload
 * deletes the local file and resets that number to -1 before downloading. The context is cast to
 * Activity before any dialog is shown, so it must be an Activity, and dialogs appear only while
 * that activity is neither finishing nor destroyed.
 */
package org.melrovel.bdocompanionfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import dmax.dialog.SpotsDialog;

import java.io.File;

/**
 * Class responsible for checking the version and handling updates of the timetable database.
 */
public class UpdateChecker {

    private final Context context;

    /**
     * Holds the spinner shown during a download so the completion callback can dismiss it; a new
     * one replaces it each time a download starts.
     */
    private AlertDialog loadingDialog;
    /**
     * These are the private "settings" preferences, separate from the default preferences that
     * hold the night-mode flag read below.
     */
    private SharedPreferences prefs;

    public UpdateChecker(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Checks if a new update of the timetable database is available from the server. Then offers an update.
     */
    public void checkForUpdate() {
        if(context == null) { return; }

        // checks connection first
        new InternetCheck((connected) -> {
            // Without a connection this check ends silently, whereas downloadUpdate tells the
            // user.
            if(!connected) {
                return;
            }

            // local database version
            int versionId = prefs.getInt("version-time-db", -1);

            // -1 is the value read when no version has been recorded; any remote version that
            // differs from the local one, higher or lower, counts as an update. For example, local
            // 12 and remote 13 bring up the offer, while 13 and 13 only log.
            new VersionChecker(versionId, (remoteVersion) -> {
                if (versionId != remoteVersion) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Update Available");
                    builder.setMessage("New data is available, do you want to update now?\n\nYou can update later by clicking on the refresh icon.");

                    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());

                    // OK calls downloadUpdate, which checks the connection and the version again
                    // before it fetches anything.
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        downloadUpdate();
                    });
                    builder.setCancelable(false);

                    // These callbacks can run after the user has left the screen; showing a dialog
                    // on a finishing or destroyed activity can throw, so the offer is skipped
                    // until the next check.
                    if(!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        builder.show();
                    }
                } else {
                    System.out.println("[TM] Checked for update, no update available");
                }
            });
        });

    }

    /**
     * Download updates for the timetable.
     */
    public void downloadUpdate() {
        if(this.context == null) { return; }
        // Unlike checkForUpdate, a missing connection is reported in a dialog, since this path is
        // also reached from the update offer's OK button.
        new InternetCheck((connected) -> {
            if(!connected) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setTitle("No Internet");
                builder.setMessage("You need an active internet connection to check for updates!");
                builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                builder.setCancelable(false);
                if(!((Activity) this.context).isFinishing() && !((Activity) this.context).isDestroyed()) {
                    builder.show();
                }
                return;
            }

            // local database version
            int versionId = prefs.getInt("version-time-db", -1);

            new VersionChecker(versionId, (remoteVersion) -> {
                // Equal versions mean there is nothing to fetch, so the user is told instead of a
                // download starting.
                if (versionId == remoteVersion) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle("No Update Available");
                    builder.setMessage("No update available, check back later!\n\nPlease send a message to support@appmaker.example if a region is outdated.");
                    builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                    builder.setCancelable(false);

                    if (!((Activity) this.context).isFinishing() && !((Activity) this.context).isDestroyed()) {
                        builder.show();
                    }
                } else {
                    System.out.println("[TM] NEW VERSION AVAILABLE");

                    // download new file...
                    SpotsDialog.Builder sBuilder;

                    // The spinner theme follows the same "pref_nightmode" flag as the activities,
                    // dark by default, read from the default preferences rather than prefs.
                    if(PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("pref_nightmode", true)) {
                        sBuilder = new SpotsDialog.Builder().setContext(this.context);
                        loadingDialog = sBuilder.setTheme(R.style.CustomLoadingDark).build();
                    } else {
                        sBuilder = new SpotsDialog.Builder().setContext(this.context);
                        loadingDialog = sBuilder.setTheme(R.style.CustomLoadingLight).build();
                    }

                    if (!((Activity) this.context).isFinishing() && !((Activity) this.context).isDestroyed()) {
                        loadingDialog.show();
                    }

                    // Once the screen is left, the result goes unshown. A failed download is
                    // reported and keeps the screen; a finished one relaunches it.
                    new DbDownloadTask(prefs, remoteVersion, this.context, (success) -> {
                        System.out.println("[TM] DOWNLOAD FINISHED");
                        Activity activity = (Activity) this.context;
                        if (activity.isFinishing() || activity.isDestroyed()) {
                            return;
                        }

                        // dismisses the dialog.
                        if (loadingDialog != null) {
                            // The spinner is dismissed before any result dialog, so the two are
                            // never shown together.
                            loadingDialog.dismiss();
                        }

                        if (!success) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                            builder.setTitle("Update Failed");
                            builder.setMessage("The new data could not be downloaded, try again later with an active internet connection!");
                            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                            builder.setCancelable(false);
                            builder.show();
                            return;
                        }

                        // restarts the activity
                        // finish() followed by startActivity with the same intent relaunches the
                        // current screen.
                        activity.finish();
                        activity.startActivity(activity.getIntent());
                    });
                }
            });
        });
    }

    /**
     * Forces a redownload through deletion of the file and auto updates
     */
    public void forceRedownload() {
        if (context == null) {
            return;
        }

        // getFileStreamPath resolves "dl-tm.db" inside the app's private files directory; a
        // missing file is simply skipped.
        final File local = context.getFileStreamPath("dl-tm.db");

        if (local.exists()) {
            local.delete();
        }

        // commit writes -1 before downloadUpdate reads the same key, so that read sees the reset,
        // and any remote version other than -1 leads to a download.
        prefs.edit().putInt("version-time-db", -1).commit();

        System.out.println("[TM] Force download (delete corrupted file)");

        downloadUpdate();
    }
}
