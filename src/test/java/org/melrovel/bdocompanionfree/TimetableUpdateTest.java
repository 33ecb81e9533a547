/*
 * Drives the timetable update flow of BossTimerActivity against a local UpdateServer whose base
 * URL serve puts in a system property. serve publishes a copy of the bundled tm.db whose "na" row
 * has only a Karanda time, so a screen listing Karanda without Kutum shows the downloaded
 * timetable, and one listing Kutum shows the bundled one. Each test seeds the "settings"
 * preferences with an installed version and a last check time, opens screens through Screens, and
 * lets queued work finish with Screens.settle before reading dialogs and versions.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class TimetableUpdateTest {
    /**
     * System property that serve sets to the server's base URL; tearDown clears it so a later test
     * cannot reach a stopped server.
     */
    private static final String SERVER = "bdocompanion.update.server";
    private Context context;
    /**
     * Holds version-time-db, the installed timetable version, and version-time-lasttime, the last
     * check time in milliseconds; tests set the time to now when the start must not offer an
     * update.
     */
    private SharedPreferences versions;
    private UpdateServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        versions = context.getSharedPreferences("settings", 0);
    }

    @After
    public void tearDown() {
        System.clearProperty(SERVER);
        // null when the test has already stopped the server itself.
        if (server != null) {
            server.stop();
        }
    }

    // Job 8: the first start finds a newer version, offers it, downloads dl-tm.db and restarts showing the downloaded timetable; the next start does not check again.
    @Test
    public void dailyCheckOffersUpdateThatDownloadsAndWins() throws Exception {
        serve(42);
        // The start uses the bundled timetable, which lists Kutum.
        BossTimerActivity first = Screens.open(BossTimerActivity.class);
        assertTrue(Screens.texts(first).contains("Kutum"));
        // The start-up check found version 42 newer than the local one and offered it.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Available", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // The served version is stored once the download succeeds.
        assertEquals(42, versions.getInt("version-time-db", -1));
        // The first screen finishes to restart; follow gives the screen it started, which lists
        // the served Karanda-only timetable.
        assertTrue(first.isFinishing());
        String texts = Screens.texts(Screens.follow(first));
        assertTrue(texts, texts.contains("Karanda") && !texts.contains("Kutum"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // Job 8: with the server away the version check falls back to the local version: no offer at start, and "Update" finds nothing new.
    @Test
    public void serverAwayFallsBackToLocalVersion() throws Exception {
        serve(42);
        // The port is closed before the screen opens, so every check fails to reach it; server is
        // cleared so tearDown does not stop it a second time.
        server.stop();
        server = null;
        versions.edit().putInt("version-time-db", 7).commit();
        BossTimerActivity activity = Screens.open(BossTimerActivity.class);
        // No dialog at all was made at start.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        Screens.settle();
        // Compared with the local version 7 itself, nothing is newer.
        assertEquals("No Update Available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(context.getFileStreamPath("dl-tm.db").exists());
    }

    // Job 8: "Update" without a network says so and downloads nothing.
    @Test
    public void updateWithoutNetworkShowsNoInternet() throws Exception {
        serve(42);
        // A check time of now keeps the start from checking, so the only dialog comes from the
        // menu.
        versions.edit().putLong("version-time-lasttime", System.currentTimeMillis()).commit();
        // No active network reads as no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BossTimerActivity activity = Screens.open(BossTimerActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        Screens.settle();
        assertEquals("No Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(context.getFileStreamPath("dl-tm.db").exists());
    }

    // Job 8: a garbage dl-tm.db gives the corrupt-schedule dialog; its Update forces a fresh download even at the same version.
    @Test
    public void corruptScheduleUpdateForcesRedownload() throws Exception {
        serve(42);
        // The local version already equals the served one, which on its own would find no update.
        versions.edit().putInt("version-time-db", 42).putLong("version-time-lasttime", System.currentTimeMillis()).commit();
        try (OutputStream out = context.openFileOutput("dl-tm.db", 0)) {
            out.write("not a database".getBytes());
        }
        BossTimerActivity activity = Screens.open(BossTimerActivity.class);
        assertTrue(Screens.texts(activity).contains("Schedule corrupt"));
        // This dialog is an androidx AlertDialog, which ShadowAlertDialog does not track, so the
        // latest dialog of any kind is read instead.
        androidx.appcompat.app.AlertDialog corrupt = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) corrupt.findViewById(android.R.id.message)).getText().toString().contains("Schedule corrupt"));
        corrupt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        // The download happened even though the version was unchanged, as the timetable checked
        // below shows.
        assertEquals(42, versions.getInt("version-time-db", -1));
        String texts = Screens.texts(Screens.follow(activity));
        assertTrue(texts, texts.contains("Karanda") && !texts.contains("Kutum") && !texts.contains("Schedule corrupt"));
    }

    // Job 8: a download that breaks off keeps the timetable downloaded before and its version, and
    // says so instead of restarting; a screen left before its download ends is not reopened.
    @Test
    public void failedDownloadKeepsTimetableAndSaysSo() throws Exception {
        serve(42);
        File served = new File(context.getCacheDir(), "served-tm.db");
        // The served copy becomes the earlier download and is then deleted, so the server has no
        // file and the next download breaks off.
        Files.copy(served.toPath(), context.getFileStreamPath("dl-tm.db").toPath());
        assertTrue(served.delete());
        // Version 7 is below 42, so Update tries the download.
        versions.edit().putInt("version-time-db", 7).putLong("version-time-lasttime", System.currentTimeMillis()).commit();
        BossTimerActivity activity = Screens.open(BossTimerActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        Screens.settle();
        assertEquals("Update Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(activity.isFinishing());
        assertEquals(7, versions.getInt("version-time-db", -1));
        // A fresh screen still reads the earlier download.
        String texts = Screens.texts(Screens.open(BossTimerActivity.class));
        assertTrue(texts, texts.contains("Karanda") && !texts.contains("Kutum"));

        server.stop();
        // serve writes a new served file, so this download can complete.
        serve(42);
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        // The screen is finished before the queued download runs.
        activity.finish();
        Screens.settle();
        assertEquals(42, versions.getInt("version-time-db", -1));
        // The finished screen starts nothing once the download ends.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // Rule: a bundled timetable that could not be copied shows no bosses and is copied again on
    // the next start.
    @Test
    public void failedCopyIsRedoneOnNextStart() throws Exception {
        versions.edit().putLong("version-time-lasttime", System.currentTimeMillis()).commit();
        // A folder stands where the bundled copy is written, so the copy on the first start fails
        // and that screen shows no bosses.
        assertTrue(context.getFileStreamPath("tm.db").mkdirs());
        assertFalse(Screens.texts(Screens.open(BossTimerActivity.class)).contains("Kutum"));
        // The second start copies again and reads the bundled timetable.
        String texts = Screens.texts(Screens.open(BossTimerActivity.class));
        assertTrue(texts, texts.contains("Kutum") && !texts.contains("Schedule corrupt"));
    }

    // starts the stand-in server with the bundled tm.db, altered so that only Karanda spawns in "na"
    private void serve(int version) throws Exception {
        File db = new File(context.getCacheDir(), "served-tm.db");
        // The asset is copied through a 4096-byte buffer until read returns -1 at its end.
        try (InputStream in = context.getAssets().open("tm.db"); OutputStream out = new FileOutputStream(db)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        SQLiteDatabase timetable = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Bound arguments replace the "na" row with every boss empty except Karanda at Monday
        // 00:15.
        timetable.execSQL("UPDATE timetable SET data = ? WHERE region = ?", new Object[]{"{\"Karanda\": [\"Mon:00:15\"], "
                + "\"Kutum\": [], \"Nouver\": [], \"Kzarka\": [], \"Quint\": [], \"Muraka\": [], \"Offin\": [], \"Vell\": [], "
                + "\"Garmoth\": [], \"Warnode\": [], \"Warconquest\": []}", "na"});
        timetable.close();
        // The version passed here is the one the tests expect stored after a successful download.
        server = UpdateServer.start(version, db);
        System.setProperty(SERVER, server.baseUrl());
    }
}
