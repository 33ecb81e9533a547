/*
 * Builds a dialog that lists a boss's spawn times, one row each, showing the time in the user's
 * chosen zone next to a reminder checkbox. The constructor fills the view through populateList,
 * which reads preferences, picks the zone and formatters, and gives each checkbox a
 * BossToggleListener. Toggling a checkbox calls setBossNotification. That method schedules or
 * cancels a weekly repeating alarm that starts BossTimerNotificationService. It also records or
 * removes the row's key in the "bosstimer" preferences, so the checkbox state is restored next
 * time.
 */
package org.melrovel.bdocompanionfree.dialog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.util.Locale;

import org.melrovel.bdocompanionfree.App;
import org.melrovel.bdocompanionfree.BossTimerNotificationService;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.threeten.bp.format.DateTimeFormatter;

public class BossTimerDialog extends AlertDialog.Builder {

    private final Context context;
    private final int bossId;
    private final String bossName;
    private final ZonedDateTime[] spawnTimes;
    /**
     * Set in populateList and read by setBossNotification, so reminders use the zone that was in
     * effect when the dialog was built.
     */
    private ZoneId timeZone;


    public BossTimerDialog(Context context, int bossId, String bossName, ZonedDateTime[] spawnTimes) {
        super(context);
        this.bossId = bossId;
        this.bossName = bossName;
        this.spawnTimes = spawnTimes;
        this.context = context;
        populateList();
    }


    private void populateList() {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences bossPreferences = context.getSharedPreferences("bosstimer", Context.MODE_PRIVATE);

        String tzString = sharedPrefs.getString("pref_timezone", "default");
        // "default", or an id that ZoneId.of rejects, falls back to ZoneId.systemDefault().
        if (tzString.equals("default")) {
            timeZone = ZoneId.systemDefault();
        } else {
            try {
                timeZone = ZoneId.of(tzString);
            } catch (Exception err) {
                timeZone = ZoneId.systemDefault();
            }
        }

        // Formats spawnTime in its own zone, not timeZone, so the key does not change with the
        // display setting.
        final DateTimeFormatter tFormatter = DateTimeFormatter.ofPattern("HHmm");

        Locale locale = BossTimerUtil.getLocaleForLanguage(App.getInstance().getLanguage());

        boolean use24Hour = sharedPrefs.getBoolean("pref_24hour", false);

        String pattern = use24Hour ? "E HH:mm" : "E hh:mm a";
        final DateTimeFormatter dtFormatter = (DateTimeFormatter.ofPattern(pattern)).withLocale(locale);


        ScrollView scrollView = new ScrollView(context);


        final int paddingDps = BossTimerUtil.dpToPx(context, 24.0F);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(paddingDps, 0, paddingDps, paddingDps / 2);
        container.setGravity(4);

        for (ZonedDateTime spawnTime : spawnTimes) {

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);


            TextView timezoned = new TextView(context);
            timezoned.setText(dtFormatter.format(spawnTime.withZoneSameInstant(timeZone)));

            // Key is unique per spawn slot and boss; also used as the alarm request code
            final String bossKey = spawnTime.getDayOfWeek().getValue() + tFormatter.format(spawnTime) + bossId;
            final int uniqueId = Integer.parseInt(bossKey);

            CheckBox toggle = new CheckBox(context);
            toggle.setContentDescription("Toggle Notification");

            // The saved state is set before the listener is attached, so restoring it neither
            // schedules nor cancels anything.
            toggle.setChecked(bossPreferences.getBoolean(bossKey, false));

            toggle.setOnCheckedChangeListener(new BossToggleListener(this, dtFormatter, spawnTime, uniqueId, sharedPrefs, alarmManager, bossPreferences, bossKey));

            row.addView(timezoned);
            row.addView(toggle);
            container.addView(row);
        }

        scrollView.addView(container);
        this.setView(scrollView);


    }

    public void setBossNotification(DateTimeFormatter formatter, ZonedDateTime bossTime, int uniqueId, SharedPreferences sharedPrefs, AlarmManager alarmManager, SharedPreferences bossPreferences, String bossKey, CompoundButton button, boolean isChecked) {
        SharedPreferences.Editor editor;
        if (isChecked) {
            Intent intent = (new Intent(context, BossTimerNotificationService.class))
                    .putExtra("spawn", formatter.format(bossTime.withZoneSameInstant(timeZone)))
                    .putExtra("name", bossName)
                    .putExtra("uniqueid", uniqueId);

            // The request code uniqueId ties this PendingIntent to the one rebuilt when the box is
            // unchecked.
            PendingIntent alarmIntent = PendingIntent.getService(context, uniqueId, intent, 0);

            // Lead time in minutes before the spawn, which stays 5 if the preference is not an
            // integer. With 5 and a 21:00 spawn, the alarm first fires at 20:55 and then repeats
            // every 604800000 ms, which is 7 days.
            int bossMinuteOffset = 5;

            try {
                bossMinuteOffset = Integer.parseInt(sharedPrefs.getString("pref_bossfetchtime2", "5"));
            } catch (Exception err) {
            }

            // Repeats weekly
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, bossTime.minusMinutes(bossMinuteOffset).toInstant().toEpochMilli(), 604800000L, alarmIntent);
            editor = bossPreferences.edit().putBoolean(bossKey, true);
        } else {

            Intent intent = new Intent(context, BossTimerNotificationService.class);
            // PendingIntent matching ignores extras, so this bare intent with the same service and
            // request code finds the alarm made when the box was checked.
            PendingIntent alarmIntent = PendingIntent.getService(context, uniqueId, intent, 0);
            alarmManager.cancel(alarmIntent);
            alarmIntent.cancel();
            editor = bossPreferences.edit().remove(bossKey);
        }
        // commit writes synchronously, so the key change is stored before this method returns.
        editor.commit();
    }
}
