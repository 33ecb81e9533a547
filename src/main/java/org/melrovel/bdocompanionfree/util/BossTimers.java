package org.melrovel.bdocompanionfree.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.melrovel.bdocompanionfree.BossTimerRefreshService;

/**
 * Alarm upkeep for the home screen: re-arms the stored boss alarms and clears the old refresh
 * alarm.
 */
public class BossTimers {
    private static Period period;

    public static class Period {
        private final int start;
        private final int end;

        public Period(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    public static void setPeriod(Period period) {
        BossTimers.period = period;
    }

    // re-arms every boss alarm stored in the "bosstimer" preferences
    public static void scheduleAlarms(Context context) {
        BossTimerUtil.scheduleBossAlarms(context);
    }

    // cancels the old refresh alarm (request code 1337); the boss alarms are left alone
    public static void cancelAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, BossTimerRefreshService.class);
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 1337, intent, PendingIntent.FLAG_NO_CREATE);
        if (pIntent != null) {
            am.cancel(pIntent);
            pIntent.cancel();
        }
    }
}
