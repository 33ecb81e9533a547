/*
 * Shows the boss spawn schedule in a list with a live clock, backed by a SQLCipher database.
 * onCreate opens the database, builds the list with SpawnScheduleBuilder and starts a ClockThread
 * that posts the formatted current time to the UI every second. ScheduleRefreshTask and
 * PeriodicRefreshTask chain through the shared handler: a refresh waits until the next spawn,
 * marks the current boss, then refreshes again five minutes later. onPause stops the clock and
 * drops pending handler work. onResume restarts both, or recreates the activity when the region
 * preference has changed.
 */
package org.melrovel.bdocompanionfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.threeten.bp.format.DateTimeFormatter;

public class BossTimerActivity extends BossTimerMainActivity {

    /**
     * Read in the constructor through App.getInstance, so App.onCreate must already have run. The
     * value stays fixed for this activity's lifetime.
     */
    private final String language;
    Handler handler = new Handler();
    BossTimerAdapter adapter;
    ClockThread clockThread;
    private SharedPreferences preferences;
    private DatabaseHelper database;
    /**
     * Captured in onCreate so that onResume can compare it with the current preference and detect
     * a region change.
     */
    private String region = null;

    public BossTimerActivity() {
        language = App.getInstance().getLanguage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout topContainer = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_bosstimer, topContainer);

        RecyclerView rv = (RecyclerView) findViewById(R.id.recyclerView);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));

        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        // The same check runs again in onResume, so a change made in settings takes effect on
        // return.
        if (preferences.getBoolean("pref_awake", false)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Start the clock
        clockThread = new ClockThread();
        // Started before the database is opened, so the clock keeps ticking even when opening
        // fails and onCreate returns early.
        clockThread.start();

        region = preferences.getString("pref_region", "na");

        // The SQLCipher native libraries must be loaded before the helper creates or opens the
        // database.
        SQLiteDatabase.loadLibs(this);
        database = new DatabaseHelper(this, "tm.db");
        try {
            // Any exception from copying or opening shows this dialog and returns before the
            // adapter is created, so adapter stays null on that path.
            database.copyDatabaseIfNeeded();
            database.open();
        } catch (Exception e) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("Schedule corrupt, try to fetch latest data with an active internet connection!\n\nPlease contact me if this problem persists.");
            dialog.setCancelable(false);
            dialog.setTitle("Corrupted Schedule");
            dialog.setNegativeButton("Send Email", (dialogInterface, which) -> {
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@companion.example", null));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Companion for BDO [Boss Timer]");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send email"));
            });
            // Update forces UpdateChecker to download the schedule again instead of waiting for
            // the daily check.
            dialog.setPositiveButton("Update", (dialogInterface, which) -> updateSchedule());
            dialog.show();
            return;
        }
        ArrayList<SpawnEntry> spawnList = (new SpawnScheduleBuilder(this, database)).buildSpawnList();
        adapter = new BossTimerAdapter(this, language, spawnList, BossTimerActivity.this);
        rv.setAdapter(adapter);

        // The returned count is formatted into the message, and the dialog appears only when at
        // least one alarm was cancelled.
        int alarmsCancelled = BossTimerUtil.cancelStaleAlarms(this, database);
        if (alarmsCancelled > 0) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.title_reset_alarm);
            dialog.setMessage(getString(R.string.reset_alarm, alarmsCancelled));
            dialog.setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> {
            });
            dialog.show();
        }

        SharedPreferences prefs = getSharedPreferences("settings", MODE_PRIVATE);
        long lasttime = prefs.getLong("version-time-lasttime", -1);
        // On the first run the stored value is seeded, but the local lasttime stays -1. Since
        // currenttime is at least -1 + DAY_IN_MILLIS, the update check below runs immediately.
        if (lasttime == -1) {
            prefs.edit().putLong("version-time-lasttime", System.currentTimeMillis() - 90000000).commit(); // 25 hours ago
        }

        long currenttime = System.currentTimeMillis();
        // Limits update checks to one per day. The timestamp is stored before checking, so a
        // failed check still waits a full day.
        if (currenttime >= lasttime + DateUtils.DAY_IN_MILLIS) {
            System.out.println("[TM] Checking for updates");
            prefs.edit().putLong("version-time-lasttime", currenttime).commit();

            UpdateChecker chk = new UpdateChecker(this);
            chk.checkForUpdate();
        } else {
            System.out.println("[TM] Cache (not checking for updates)");
        }

        // Ads
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner height becomes the bottom margin of the area above the list, so the ad does
        // not cover the last rows.
        int adViewHeight = AdSize.SMART_BANNER.getHeightInPixels(this);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.setMargins(0, 0, 0, adViewHeight);
        View recyclerViewAbove = findViewById(R.id.recyclerViewAbove);
        recyclerViewAbove.setLayoutParams(rllp);

        setTitle(getString(R.string.title_boss_timer));
    }

    @Override
    protected void onDestroy() {
        // Interrupting lets the loop in ClockThread exit on its next check. Clearing the handler
        // stops the refresh chain from touching this destroyed activity.
        if (clockThread != null) {
            clockThread.interrupt();
        }
        clockThread = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        database.close();
        database = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the clock and all pending refresh tasks while the activity is not visible.
        // onResume starts them again.
        if (clockThread != null) {
            clockThread.interrupt();
            clockThread = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // recreate reruns onCreate, which reads the new region. The return skips restarting the
        // clock, since the new instance starts its own.
        if(region != null && !region.equals(preferences.getString("pref_region", "na"))) {
            // Region changed
            recreate();
            return;
        } else {
            // Runs synchronously on the UI thread. This rebuilds the list and restarts the handler
            // chain that onPause cleared.
            new ScheduleRefreshTask().run();
        }

        if (preferences.getBoolean("pref_awake", false)) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // After onCreate the thread already exists, so only a resume following onPause starts a
        // new one.
        if (clockThread == null) {
            clockThread = new ClockThread();
            clockThread.start();
        }
    }

    void updateSchedule() {
        UpdateChecker chk = new UpdateChecker(this);
        chk.forceRedownload();
    }

    class ClockThread extends Thread {
        private TextView clockView;
        /**
         * Uses a 12-hour pattern with AM/PM unless pref_24hour is set, appends the full zone name,
         * and localises day and marker names to the app language.
         */
        private DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern((!preferences.getBoolean("pref_24hour", false) ? "EEE hh:mm:ss a (zzzz)" : "EEE HH:mm:ss (zzzz)")).withLocale(BossTimerUtil.getLocaleForLanguage(language));


        @Override
        public void run() {
            //noinspection InfiniteLoopStatement
            while (true) {
                // Checked each loop so that an interrupt from onPause or onDestroy ends the
                // thread.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                try {
                    // This shouldn't be null right now.. but whatever
                    if (timeFormatter != null) {
                        // Views may only be touched on the UI thread. The TextView lookup is
                        // cached after the first success.
                        runOnUiThread(() -> {
                        try {
                            if (clockView == null) {
                                clockView = (TextView)findViewById(R.id.currentTime);
                            }
                            if (clockView != null) {
                                // Reads pref_timezone on every tick, so a zone change shows within
                                // about a second.
                                clockView.setText(timeFormatter.format(BossTimerUtil.getZone(preferences.getString("pref_timezone", "default"))));
                            }
                        } catch (Exception e) {
                            if (clockView != null)
                            clockView.setText(R.string.error_generic);
                        }
                        });
                    }

                    Thread.sleep(1000);
                } catch (Exception e) {
                    // An interrupt during sleep throws and clears the flag. Setting it again makes
                    // the check at the top of the loop break out.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    class ScheduleRefreshTask implements Runnable {
        public void run() {
            // Rebuilds the whole schedule from the database on each run, so the list reflects the
            // current time.
            ArrayList<SpawnEntry> schedule = (new SpawnScheduleBuilder(BossTimerActivity.this, database)).buildSpawnList();

            if (adapter != null)
                adapter.updateBosses(schedule, preferences.getString("pref_timezone", "default"));

            if (schedule.size() > 1 && schedule.get(0).nextSpawn != null) {
                // Milliseconds until the first entry's next spawn. For example, a spawn 10 minutes
                // away gives 600000, so PeriodicRefreshTask runs after 600000 ms, while a spawn
                // already past runs it at once.
                final long delay = schedule.get(0).nextSpawn.toInstant().toEpochMilli() - System.currentTimeMillis();

                if (delay > 0)
                    handler.postDelayed(new PeriodicRefreshTask(), delay);
                else
                    (new PeriodicRefreshTask()).run();
            }
        }

    }

    class PeriodicRefreshTask implements Runnable {
        public void run() {
            adapter.markCurrentBoss();
            // Posts a ScheduleRefreshTask, which in turn schedules the next PeriodicRefreshTask,
            // so the two alternate until onPause or onDestroy clears the handler.
            handler.postDelayed(new ScheduleRefreshTask(), 300000); // every 5 minutes
        }
    }
}
