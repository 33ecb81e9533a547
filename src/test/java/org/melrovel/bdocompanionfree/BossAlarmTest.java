/*
 * Robolectric tests for the boss alarm flow. They cover choosing one of Karanda's spawns in the
 * boss timer dialog, the weekly alarm and stored key that follow, and the notification posted when
 * that alarm's intent reaches the service. They also cover re-arming when the home and settings
 * screens act, and cancelling outdated alarms. setUp fixes the zone to America/Tijuana with a
 * 24-hour clock. Expected trigger times are computed from the real clock in that zone, so the
 * assertions hold whenever the tests run.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalAdjusters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;

@RunWith(RobolectricTestRunner.class)
public class BossAlarmTest {
    /**
     * Must match the pref_timezone value written in setUp; nextSpawn and the re-arm test compute
     * expected spawns in this zone.
     */
    private static final ZoneId NA = ZoneId.of("America/Tijuana");
    private Context context;
    private SharedPreferences settings;
    private SharedPreferences alarms;
    private BossTimerActivity activity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings.edit().putString("pref_timezone", "America/Tijuana").putBoolean("pref_24hour", true).commit();
        // Holds one boolean per armed alarm, under the key format built by key().
        alarms = context.getSharedPreferences("bosstimer", 0);
        // no daily timetable check on these starts
        context.getSharedPreferences("settings", 0).edit().putLong("version-time-lasttime", System.currentTimeMillis()).commit();
    }

    // Job 5: the bell lists Karanda's spawns; checking one sets a weekly alarm with the lead time, unchecking cancels it.
    @Test
    public void bellCheckboxSetsAndCancelsWeeklyAlarm() {
        // Sets a 10-minute lead. The re-arm test sets none and expects 5 minutes.
        settings.edit().putString("pref_bossfetchtime2", "10").commit();
        List<CheckBox> boxes = openKarandaAlarms();
        List<String> times = new ArrayList<>();
        for (CheckBox box : boxes) {
            // The spawn label is taken to be the first child of each checkbox's parent row.
            times.add(((TextView) ((ViewGroup) box.getParent()).getChildAt(0)).getText().toString());
        }
        assertEquals("[Mon 00:15, Mon 20:00, Wed 11:00, Fri 16:00, Sun 02:00]", times.toString());

        boxes.get(0).performClick();
        List<ScheduledAlarm> scheduled = shadowOf(alarmManager(activity)).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).getType());
        // One week: 7 × 24 × 3600 × 1000 = 604,800,000 ms.
        assertEquals(7 * 24 * 3600 * 1000L, scheduled.get(0).getIntervalMs());
        // For example, if the test runs on Monday 00:20 in that zone, nextSpawn gives the
        // following Monday 00:15, so the trigger is 00:05 that day.
        assertEquals(millis(nextSpawn(DayOfWeek.MONDAY, 0, 15).minusMinutes(10)), scheduled.get(0).getTriggerAtMs());
        // Per key(), this is weekday 1, time 0015, boss id 0.
        assertTrue(alarms.getBoolean("100150", false));

        // A second click unchecks the box. The key must then be removed, not stored as false.
        boxes.get(0).performClick();
        assertTrue(shadowOf(alarmManager(activity)).getScheduledAlarms().isEmpty());
        assertFalse(alarms.contains("100150"));
    }

    // Job 6: the alarm's intent, started as the service, posts "Karanda spawns at Mon 00:15" under the alarm's id.
    @Test
    public void firedAlarmPostsNotification() {
        openKarandaAlarms().get(0).performClick();
        PendingIntent operation = shadowOf(alarmManager(activity)).getScheduledAlarms().get(0).operation;
        // The intent saved in the alarm's PendingIntent is fed to the service as if the alarm had
        // fired.
        Intent fired = shadowOf(operation).getSavedIntent();
        BossTimerNotificationService service = Robolectric.buildService(BossTimerNotificationService.class, fired)
                .create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the key's integer value.
        Notification notification = shadowOf(manager).getNotification(100150);
        assertEquals("World boss", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Karanda spawns at Mon 00:15", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // Job 7: home start re-arms stored alarms (a passed slot moves a week on) and drops the old refresh alarm; a new lead time or time zone in settings re-arms them.
    @Test
    public void homeStartAndSettingsChangeRearmStoredAlarms() {
        // Truncated to minutes because keys hold only HHmm, so expected triggers land on whole
        // minutes.
        ZonedDateTime now = ZonedDateTime.now(NA).truncatedTo(ChronoUnit.MINUTES);
        ZonedDateTime past = now.minusHours(1);
        ZonedDateTime soon = now.plusHours(1);
        // Stores one slot an hour past (boss 0) and one an hour ahead (boss 3).
        alarms.edit().putBoolean(key(past, 0), true).putBoolean(key(soon, 3), true).commit();
        // Both the flag and a refresh alarm under request code 1337 are set up, so the home start
        // has something to clear.
        settings.edit().putBoolean("1337", true).commit();
        Intent refresh = new Intent(context, BossTimerRefreshService.class);
        alarmManager(context).set(AlarmManager.RTC, 0, PendingIntent.getBroadcast(context, 1337, refresh, 0));

        MainActivity home = Screens.open(MainActivity.class);
        // Sorted triggers: first the coming slot minus the default 5-minute lead, then the passed
        // slot one week on, minus 5 minutes.
        assertEquals(Arrays.asList(millis(soon.minusMinutes(5)), millis(past.plusWeeks(1).minusMinutes(5))), triggers(home));
        // FLAG_NO_CREATE returns null only if the refresh PendingIntent was cancelled.
        assertNull(PendingIntent.getBroadcast(context, 1337, refresh, PendingIntent.FLAG_NO_CREATE));
        // The read defaults to true, so a false result proves the flag was written.
        assertFalse(settings.getBoolean("1337", true));

        SettingsActivity settingsScreen = Screens.open(SettingsActivity.class);
        PreferenceFragment fragment = (PreferenceFragment) settingsScreen.getFragmentManager().findFragmentById(R.id.content_frame);
        ((ListPreference) fragment.findPreference("pref_bossfetchtime2")).setValue("15");
        Screens.settle();
        assertEquals(Arrays.asList(millis(soon.minusMinutes(15)), millis(past.plusWeeks(1).minusMinutes(15))), triggers(settingsScreen));

        // a new time zone re-arms them with the spawn shown in that zone
        ((ListPreference) fragment.findPreference("pref_timezone")).setValue("Asia/Tokyo");
        Screens.settle();
        // The expected spawn text is the coming slot's instant shown in Tokyo time, so its weekday
        // and time can differ from the key's Tijuana values.
        String shown = DateTimeFormatter.ofPattern("E HH:mm", Locale.ENGLISH).format(soon.withZoneSameInstant(ZoneId.of("Asia/Tokyo")));
        List<String> spawns = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager(settingsScreen)).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Picks the alarm for the coming slot by its uniqueid extra, which is the key parsed
            // as an integer.
            if (fired.getIntExtra("uniqueid", 0) == Integer.parseInt(key(soon, 3))) {
                spawns.add(fired.getStringExtra("spawn"));
            }
        }
        assertEquals(Collections.singletonList(shown), spawns);
    }

    // Job 7: opening the boss timer cancels the alarms whose slot left the timetable and says how many.
    @Test
    public void bossTimerCancelsStaleAlarmsWithCount() {
        // Stores three keys. Only 120000 (Monday 20:00, boss 0, one of Karanda's listed spawns) is
        // expected to survive, and the other two are expected to be counted as outdated.
        alarms.edit().putBoolean("120000", true).putBoolean("112340", true).putBoolean("209158", true).commit();
        // Arms all three first, so the checks below can show that the outdated ones'
        // PendingIntents were cancelled.
        BossTimerUtil.scheduleBossAlarms(context);
        Screens.open(BossTimerActivity.class);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("2 outdated boss alarm(s) were cancelled. Set them again from the boss list.", message.getText().toString());
        assertEquals(Collections.singleton("120000"), alarms.getAll().keySet());
        Intent intent = new Intent(context, BossTimerNotificationService.class);
        // The service PendingIntent's request code is the key as an integer.
        assertNotNull(PendingIntent.getService(context, 120000, intent, PendingIntent.FLAG_NO_CREATE));
        assertNull(PendingIntent.getService(context, 112340, intent, PendingIntent.FLAG_NO_CREATE));
        assertNull(PendingIntent.getService(context, 209158, intent, PendingIntent.FLAG_NO_CREATE));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static List<Long> triggers(Context context) {
        List<Long> out = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarmManager(context)).getScheduledAlarms()) {
            out.add(alarm.getTriggerAtMs());
        }
        // Sorted so the comparison ignores the order in which alarms were scheduled.
        Collections.sort(out);
        return out;
    }

    // alarm key: weekday digit, HHmm, boss id
    private static String key(ZonedDateTime spawn, int bossId) {
        // Example: Monday 00:15 with boss 0 gives "1" + "0015" + "0" = "100150". The weekday digit
        // runs from 1 to 7, so the key never starts with 0 and keeps all its digits through
        // Integer.parseInt.
        return spawn.getDayOfWeek().getValue() + DateTimeFormatter.ofPattern("HHmm").format(spawn) + bossId;
    }

    private static long millis(ZonedDateTime time) {
        return time.toInstant().toEpochMilli();
    }

    // next Day HH:MM in the region's zone that has not passed yet
    private static ZonedDateTime nextSpawn(DayOfWeek day, int hour, int minute) {
        ZonedDateTime now = ZonedDateTime.now(NA).truncatedTo(ChronoUnit.MINUTES);
        ZonedDateTime spawn = now.with(TemporalAdjusters.nextOrSame(day)).with(LocalTime.of(hour, minute));
        // nextOrSame keeps today when today is that weekday. isAfter is strict, so a spawn at
        // exactly the current minute also moves a week on.
        return spawn.isAfter(now) ? spawn : spawn.plusWeeks(1);
    }

    private List<CheckBox> openKarandaAlarms() {
        activity = Screens.open(BossTimerActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Takes the list's second row as Karanda's. Clicking its active control opens the alarm
        // dialog.
        list.getChildAt(1).findViewById(R.id.rowBosstimerActive).performClick();
        Screens.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<CheckBox> boxes = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), boxes);
        return boxes;
    }

    /**
     * Walks the dialog's views depth-first, so the boxes come back in on-screen order, matching
     * the time list asserted in the first test.
     */
    private static void collect(View view, List<CheckBox> out) {
        if (view instanceof CheckBox) {
            out.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
