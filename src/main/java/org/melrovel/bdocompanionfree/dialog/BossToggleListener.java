/*
 * Forwards each checked-state change of one spawn-time checkbox to
 * BossTimerDialog.setBossNotification. It passes along the values captured for that row when the
 * dialog was built: formatter, spawn time, request code, both preference stores, the alarm manager
 * and the preference key.
 */
package org.melrovel.bdocompanionfree.dialog;

import android.app.AlarmManager;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public final class BossToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final BossTimerDialog owner;
    public final DateTimeFormatter formatter;
    public final ZonedDateTime bossTime;
    public final int uniqueId;
    public final SharedPreferences preferences;
    public final AlarmManager alarmManager;
    public final SharedPreferences bossPreferences;
    public final String prefKey;

    public BossToggleListener(BossTimerDialog owner, DateTimeFormatter formatter, ZonedDateTime bossTime, int uniqueId, SharedPreferences preferences, AlarmManager alarmManager, SharedPreferences bossPreferences, String prefKey) {

        this.owner = owner;
        this.formatter = formatter;
        this.bossTime = bossTime;
        this.uniqueId = uniqueId;
        this.preferences = preferences;
        this.alarmManager = alarmManager;
        this.bossPreferences = bossPreferences;
        this.prefKey = prefKey;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // isChecked decides whether setBossNotification schedules the weekly alarm or cancels it
        // and removes the key.
        owner.setBossNotification(formatter, bossTime, uniqueId, preferences, alarmManager, bossPreferences, prefKey, button, isChecked);
    }
}
