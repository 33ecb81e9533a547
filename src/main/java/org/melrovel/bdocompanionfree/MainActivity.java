/*
 * Drives the home screen: a clock derived from a four-hour cycle plus countdowns, refreshed once
 * per second. onCreate reads preferences, fixes two region time offsets, and schedules a Timer
 * task that computes every value on the timer thread and posts a TimeUpdateTask with the results
 * to the UI thread. War times are parsed from a JSON database row into warNodes and warConquests,
 * which start as empty arrays because the timer is already running before that row is read.
 * onResume reloads the date format and zone and recreates the activity on a region change;
 * onDestroy closes the database and cancels the timer.
 */
package org.melrovel.bdocompanionfree;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.sqlcipher.database.SQLiteDatabase;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.melrovel.bdocompanionfree.util.BossTimers;
import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.Clock;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public class MainActivity extends NavDrawerActivity {
    private DatabaseHelper database;
    private SharedPreferences prefs;
    /**
     * One Timer per activity instance; it runs the one-second ticker and is cancelled and set to
     * null in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * dateFormat and zone are read by updateViews on every tick and rebuilt in onResume, so a
     * changed preference shows at the next tick.
     */
    private DateTimeFormatter dateFormat;
    private String region;
    private ZoneId zone;
    /**
     * Stay empty until the timetable row parses; the ticker passes them to findNextSpawn on every
     * tick, so an empty array is what it gets when loading fails.
     */
    private String[] warNodes = new String[0];
    private String[] warConquests = new String[0];

    @Override
    public void onBackPressed() {
        // commit writes synchronously, so both menu keys are stored before finish() ends the
        // activity.
        prefs.edit().putInt("menuOffset", 0).commit();
        prefs.edit().putInt("menuPos", R.id.nav_home).commit();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.content_main, fl);

        // With readAgain false, XML defaults are applied only if they have not been applied
        // before, so values the user already set are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getBoolean("pref_awake", false)) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        region = prefs.getString("pref_region", "na");

        BossTimers.setPeriod(new BossTimers.Period(3, 8));
        BossTimers.scheduleAlarms(this);
        BossTimers.cancelAlarms(this);

        SharedPreferences versionPrefs = getSharedPreferences("settings", MODE_PRIVATE);

        prefs.edit().putInt("menuOffset", 0).commit();
        prefs.edit().putInt("menuPos", R.id.nav_home).commit();

        // The stored value defaults to -1, so a first launch also shows the dialog; writing 51
        // right after show() means later launches skip it unless the stored value is cleared.
        if (versionPrefs.getInt("installedVersion", -1) != 51) {
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setTitle("What's new?");
            builder.setMessage("Updated market calculator, databases, images, and squashed out nasty bugs!");

            // Empty listener: the positive button only dismisses the dialog.
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();

            versionPrefs.edit().putInt("installedVersion", 51).commit();
        }

        String region = prefs.getString("pref_region", "na");

        // Both offsets stay 0 for the listed regions, so those use plain UTC below. regionOffset
        // is set for any region outside the ten listed, regionOffsetServ for any outside the first
        // six, so sa, th, ru and tr get a server offset but no clock offset. Each is the region
        // zone's offset at this moment, for example +09:00 gives 32400 seconds, and is not
        // recomputed while the activity lives.
        int regionOffset = 0;
        int regionOffsetServ = 0;

        if (!region.equals("na") && !region.equals("eu") && !region.equals("xbox-na") && !region.equals("xbox-eu") && !region.equals("ps4-na") && !region.equals("ps4-eu")
                && !region.equals("sa") && !region.equals("th") && !region.equals("ru") && !region.equals("tr")) {
            regionOffset = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region)).getOffset().getTotalSeconds();
        }

        if (!region.equals("na") && !region.equals("eu") && !region.equals("xbox-na") && !region.equals("xbox-eu") && !region.equals("ps4-na") && !region.equals("ps4-eu")) {
            regionOffsetServ = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region)).getOffset().getTotalSeconds();
        }

        String name;
        name = getString(R.string.bosstimer_region, BossTimerUtil.getRegionName(region));

        ((TextView) findViewById(R.id.region)).setText(name);
        final TextView currentTime = (TextView) findViewById(R.id.currentTime);
        final TextView nextType = (TextView) findViewById(R.id.nextType);
        final TextView nextTime = (TextView) findViewById(R.id.nextTime);
        final TextView dailyTime = (TextView) findViewById(R.id.dailyTime);
        final TextView imperialTime = (TextView) findViewById(R.id.imperialTime);
        final TextView imperialTradingTime = (TextView) findViewById(R.id.imperialTradingTime);
        final TextView bsaTime = (TextView) findViewById(R.id.bsaTime);
        final TextView war_node = (TextView) findViewById(R.id.war_node);
        final TextView war_conquest = (TextView) findViewById(R.id.war_conquest);

        final Locale locale = BossTimerUtil.getLocaleForLanguage(App.getInstance().getLanguage());

        // E is the short day name: the 24-hour pattern gives e.g. "Mon 14:30", the other "Mon
        // 02:30 PM", both in the chosen locale.
        dateFormat = DateTimeFormatter.ofPattern(prefs.getBoolean("pref_24hour", false) ? "E HH:mm" : "E hh:mm a").withLocale(locale);

        String timeZoneId = prefs.getString("pref_timezone", "default");
        // An id that ZoneId.of rejects falls back to the device zone instead of failing onCreate.
        if (timeZoneId.equals("default")) {
            zone = ZoneId.systemDefault();
        } else {
            try {
                zone = ZoneId.of(timeZoneId);
            } catch (Exception ex) {
                zone = ZoneId.systemDefault();
            }
        }

        // Copied into final locals so the anonymous ticker can capture them.
        final int finalRegionOffset = regionOffset;
        final int finalRegionOffsetServ = regionOffsetServ;

        // schedule(task, 0, 1000) runs the first tick at once and then every 1000 ms on the
        // Timer's own background thread, not the UI thread.
        timer.schedule(new TimeUpdateTask.Ticker() {
            // Written by run() on the timer thread and read by updateViews; hour keeps the 24-hour
            // value.
            int hour;
            int minute;
            boolean isNight = false;
            double nightSeconds = 0;
            double daySeconds = 0;
            // A field rather than a local, because updateViews reads it directly instead of taking
            // it as an argument.
            long secondsUntilBsaReset;

            // Writes every computed value into the views, so it must run on the UI thread. War
            // rows are written only when a next time was found; otherwise they keep their current
            // text.
            public void updateViews(TextView currentTime, String hourText, String minuteText, TextView nextType, TextView nextTime, TextView dailyTime, long secondsUntilDaily,
                                    TextView imperialTime, long secondsUntilImperial, TextView imperialTradingTime, long secondsUntilImperialTrading, TextView bsaTime, ZonedDateTime nextNode, ZonedDateTime time, TextView war_node,
                                    ZonedDateTime nextConquest, TextView war_conquest) {
                // AM/PM comes from the 24-hour hour field while hourText holds the 12-hour form,
                // e.g. hour 14 and minute 30 give "02:30 PM".
                currentTime.setText(((hour < 12) ? hourText + ":" + minuteText + " AM" : hourText + ":" + minuteText + " PM"));

                if (isNight) {
                    nextType.setText(R.string.night);
                    nextTime.setText(formatDuration(nightSeconds));
                } else {
                    nextType.setText(R.string.day);
                    nextTime.setText(formatDuration(daySeconds));
                }

                dailyTime.setText(formatDuration(secondsUntilDaily));
                imperialTime.setText(formatDuration(secondsUntilImperial));
                imperialTradingTime.setText(formatDuration(secondsUntilImperialTrading));
                bsaTime.setText(formatDuration(secondsUntilBsaReset));

                if (nextNode != null) {
                    // Seconds from the region's current time to the next war, shown after that
                    // war's time converted to the user's chosen zone.
                    double secondsUntilWar = Duration.between(time, nextNode).getSeconds();

                    war_node.setText(dateFormat.format(nextNode.withZoneSameInstant(zone)) + " / " + formatDuration(secondsUntilWar));
                }

                if (nextConquest != null) {
                    double secondsUntilWar = Duration.between(time, nextConquest).getSeconds();

                    war_conquest.setText(dateFormat.format(nextConquest.withZoneSameInstant(zone)) + " / " + formatDuration(secondsUntilWar));
                }
            }

            @Override
            public void run() {
                // calculate in-game time and daily / imperial cycles
                {
                    // Shifting UTC by the region offset makes the truncation to days below land on
                    // that region's midnight; with offset 0 this is plain UTC.
                    Instant utcTime = Instant.now(Clock.offset(Clock.systemUTC(), Duration.ofSeconds(finalRegionOffset)));
                    long timestampInMillis = utcTime.toEpochMilli();

                    // The cycle is 14400 seconds: a 12000-second phase followed by a 2400-second
                    // phase.
                    final int cycleDuration = 12000 + 2400;

                    long dayTimeSeconds = (timestampInMillis - utcTime.truncatedTo(ChronoUnit.DAYS).toEpochMilli()) / 1000;

                    // Adding 13200 before the modulo aligns the cycle with the day start: at
                    // dayTimeSeconds 0, cycleSeconds is 13200, inside the 2400-second phase.
                    long cycleSeconds = (dayTimeSeconds + 12000 + 1200) % cycleDuration;

                    double hours;
                    // In the 12000-second phase hours rise linearly from 7 to 22; cycleSeconds
                    // 6000 gives 6000/12000*15+7 = 14.5, with nightSeconds 6000 left in the phase.
                    if (cycleSeconds < 12000) {
                        isNight = true;
                        hours = (cycleSeconds / 12000D) * 15 + 7;
                        nightSeconds = 12000 - cycleSeconds;
                    } else {
                        isNight = false;
                        // Here the raw value runs 0 to 9 and is moved back 2 hours with wrap: raw
                        // 4.5 (cycleSeconds 13200) becomes 2.5, raw 1 becomes 23, so the clock
                        // passes from 22 through midnight to 7 and joins the other phase.
                        hours = ((cycleSeconds - 12000) / 2400D) * 9;

                        if (2 > hours) {
                            hours += 22;
                        } else {
                            hours -= 2;
                        }

                        daySeconds = 2400 - (cycleSeconds - 12000);
                    }

                    {
                        // The fraction of the hour becomes minutes: 14.5 gives minute 30 and hour
                        // 14.
                        minute = (int) ((hours % 1) * 60);
                        hour = (int) hours;
                    }

                    // 12-hour clock value for display, the field keeps the 24-hour value
                    int displayHour = hour % 12 == 0 ? 12 : hour % 12;

                    String hourText = "" + displayHour;
                    String minuteText = "" + minute;

                    // displayHour is always 1 to 12, so this pads 1 to 9 to two digits, e.g. 2
                    // becomes "02"; minutes below 10 get the same padding.
                    if (displayHour > 0 && displayHour < 10) {
                        hourText = "0" + displayHour;
                    }

                    if (minute < 10) {
                        minuteText = "0" + minute;
                    }

                    // Recomputes the day position with the server offset, which can differ from
                    // the clock offset; every reset countdown below counts from this midnight.
                    utcTime = Instant.now(Clock.offset(Clock.systemUTC(), Duration.ofSeconds(finalRegionOffsetServ)));
                    timestampInMillis = utcTime.toEpochMilli();

                    dayTimeSeconds = (timestampInMillis - utcTime.truncatedTo(ChronoUnit.DAYS).toEpochMilli()) / 1000;

                    // At exact midnight dayTimeSeconds is 0, giving a full 86400 seconds rather
                    // than 0.
                    long secondsUntilDaily = 24 * 3600 - (dayTimeSeconds);
                    // Time to the next multiple of 3 hours since midnight, and of 4 hours on the
                    // next line: at dayTimeSeconds 10000 these give 10800-10000 = 800 and
                    // 14400-10000 = 4400.
                    long secondsUntilImperial = (3 * 3600) - (dayTimeSeconds % (3 * 3600));
                    long secondsUntilImperialTrading = (4 * 3600) - (dayTimeSeconds % (4 * 3600));
                    // Counts to the next 05:00. Java's % keeps the dividend's sign, so adding
                    // 86400 and taking % again keeps the value non-negative: at 01:00 (3600) the
                    // shifted value is -14400, becomes 72000, and the result is 14400 seconds.
                    secondsUntilBsaReset = (24 * 3600) - (((dayTimeSeconds - 5 * 3600) % (24 * 3600) + 24 * 3600) % (24 * 3600));

                    // War lookups use the region's own zone, whatever the offset rules above
                    // chose; a null from findNextSpawn is handled in updateViews.
                    ZonedDateTime timeInPreferredZone = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region));
                    ZonedDateTime nextNode = BossTimerUtil.findNextSpawn(warNodes, timeInPreferredZone, region);
                    ZonedDateTime nextConquest = BossTimerUtil.findNextSpawn(warConquests, timeInPreferredZone, region);

                    // Views may only be touched on the UI thread, so the values go to a
                    // TimeUpdateTask posted there, together with this ticker.
                    runOnUiThread(new TimeUpdateTask(this, currentTime, hourText, minuteText, nextType, nextTime,
                            dailyTime, secondsUntilDaily,
                            imperialTime, secondsUntilImperial,
                            imperialTradingTime, secondsUntilImperialTrading,
                            bsaTime, nextNode, timeInPreferredZone, war_node, nextConquest, war_conquest
                    ));
                }
            }
        }, 0, 1000);

        // SQLCipher's native libraries must be loaded before DatabaseHelper opens a database.
        SQLiteDatabase.loadLibs(this);

        database = new DatabaseHelper(this, "tm.db");
        // Any failure while copying, opening, querying or parsing is swallowed, leaving warNodes
        // and warConquests as empty arrays.
        try {
            database.copyDatabaseIfNeeded();
            database.open();

            // Reads the region's timetable row; its data column holds a JSON object with Warnode
            // and Warconquest arrays of strings.
            Cursor cursor = database.database.rawQuery("SELECT data FROM timetable WHERE region = ?", new String[]{region});

            // No row gives an empty string, which makes the JSONObject constructor throw; a
            // missing key throws as well, and either way the catch below runs.
            final String data = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("data")) : "";
            cursor.close();

            JSONObject jsonObject = new JSONObject(data);
            final JSONArray warnodeArray = (JSONArray) jsonObject.get("Warnode");
            final JSONArray warconquestArray = (JSONArray) jsonObject.get("Warconquest");
            String[] nodes = new String[warnodeArray.length()];
            for (int i = 0; i < warnodeArray.length(); i++) {
                nodes[i] = warnodeArray.getString(i);
            }
            // Each field is replaced only after its whole array has been filled.
            warNodes = nodes;
            String[] conquests = new String[warconquestArray.length()];
            for (int i = 0; i < warconquestArray.length(); i++) {
                conquests[i] = warconquestArray.getString(i);
            }
            warConquests = conquests;
        } catch (Exception ex) {
        }

        // shown until the timer finds the next war times
        war_node.setText("Not available for this region, send times to support@companion.example");
        // This runs on the UI thread before onCreate returns, and ticker updates are posted to
        // that same thread, so these texts are written first and replaced only by a tick that
        // finds a time.
        war_conquest.setText("Not available for this region, send times to support@companion.example");

        findViewById(R.id.miscReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to email apps; the body
                // starts empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@companion.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Companion for BDO - Bug Report");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(intent, "Send email"));
            }
        });

        findViewById(R.id.miscTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://twitter.com/exampledev");
                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the opened viewer out of the history stack once the user leaves
                // it.
                twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(twitterIntent);
            }
        });

        // Initializes the ads SDK before this screen's first ad request.
        MobileAds.initialize(getApplicationContext());
        AdView adView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        setTitle(R.string.app_name);
    }

    @Override
    protected void onDestroy() {
        // After cancel no new ticks are scheduled, and timer is set to null so this instance never
        // reuses it.
        if (database != null) {
            database.close();
        }

        if (timer != null) {
            timer.cancel();
        }

        timer = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Compares the region read in onCreate with the current preference; on a mismatch
        // recreate() runs onCreate again so offsets, timetable and timer are rebuilt for the new
        // region.
        if (region != null && prefs != null) {
            if (!region.equals(prefs.getString("pref_region", "na"))) {
                // we changed region
                recreate();
            }
        }

        if (prefs != null && prefs.getBoolean("pref_awake", false)) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (prefs != null) {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (prefs != null) {
            // Rebuilt here so that 24-hour and time-zone settings changed while paused reach the
            // running ticker at its next tick.
            final Locale locale = BossTimerUtil.getLocaleForLanguage(App.getInstance().getLanguage());

            dateFormat = DateTimeFormatter.ofPattern(prefs.getBoolean("pref_24hour", false) ? "E HH:mm" : "E hh:mm a").withLocale(locale);

            String timeZoneId = prefs.getString("pref_timezone", "default");
            if (timeZoneId.equals("default")) {
                zone = ZoneId.systemDefault();
            } else {
                try {
                    zone = ZoneId.of(timeZoneId);
                } catch (Exception ex) {
                    zone = ZoneId.systemDefault();
                }
            }
        }
    }

    /**
     * Splits the seconds into floored days, hours, minutes and seconds: 90061 gives 1, 1, 1, 1,
     * printed "1d 01:01:01"; 86400 gives "1d 00:00:00"; 59 gives "00:00:59". Fractions of a second
     * are dropped.
     */
    String formatDuration(double totalSeconds) {
        long days = (long)Math.floor(totalSeconds / (24 * 3600));
        long hours = (long)Math.floor((totalSeconds / 3600.0) % 24);
        long minutes = (long)Math.floor((totalSeconds % 3600) / 60.0);
        long seconds = (long)Math.floor((totalSeconds % 3600) % 60.0);

        // Days print unpadded and every other part as two digits, so the output always has at
        // least the hh:mm:ss form, e.g. 600 gives "00:10:00".
        if (days > 0) {
            return String.format("%d", days) + "d " +
                    String.format("%02d", hours) + ":" +
                    String.format("%02d", minutes) + ":" +
                    String.format("%02d", seconds);
        } else if (hours > 0) {
            return String.format("%02d", hours) + ":" +
                    String.format("%02d", minutes) + ":" +
                    String.format("%02d", seconds);
        } else if (minutes > 0) {
            return "00:" +
                    String.format("%02d", minutes) + ":" +
                    String.format("%02d", seconds);
        } else {
            return "00:00:" +
                    String.format("%02d", seconds);
        }
    }
}
