/*
 * Posts a boss-spawn notification each time the service is started, using the intent's name, spawn
 * and uniqueid extras, and opens BossTimerActivity when tapped. Below Android O it uses the
 * framework builder. On O and later it first registers a high-importance channel and uses
 * NotificationCompat. The id of the most recently posted notification is kept so that onDestroy
 * can cancel it.
 */
package org.melrovel.bdocompanionfree;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

public class BossTimerNotificationService extends Service {
    /**
     * Starts at 1234 and is replaced by each start's uniqueid extra, so only the last id is
     * remembered for cancelling.
     */
    private int notificationId = 1234;
    private final IBinder mBinder = new LocalBinder();

    private NotificationManager mNM;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Returned from onBind but exposes no methods, so bound clients get no API.
     */
    public class LocalBinder extends Binder {

    }

    @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        mNM.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CharSequence text;

        // The intent is read directly, so the service must be started with an intent carrying
        // these extras.
        text = getString(R.string.bosstimer_notification_text, intent.getStringExtra("name"), intent.getStringExtra("spawn"));

        Intent notificationIntent = new Intent(this, BossTimerActivity.class); //generating intent
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking another
        // copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0); //generating content

        Notification notification;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_menu_timer_white)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.bosstimer_notification_title))
                    .setContentText(text)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();
        } else {
            String NOTIFICATION_CHANNEL_ID = "bosstimer_notification";
            // On O and later a notification without a registered channel is not shown.
            // IMPORTANCE_HIGH lets it make sound and appear as a heads-up notification.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.title_boss_timer), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLightColor(Color.YELLOW);
            notificationChannel.enableLights(true);
            mNM.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.ic_menu_timer_white);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentTitle(getString(R.string.bosstimer_notification_title));
            notificationBuilder.setContentText(text);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setAutoCancel(true);
            notification = notificationBuilder.build();
        }

        // The assignment replaces the builder's flags, then auto-cancel is added back.
        // FLAG_INSISTENT repeats the sound until the notification is cancelled or opened.
        notification.flags = Notification.FLAG_INSISTENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        // Different uniqueid values let several spawn notifications coexist, while a repeated id
        // replaces the earlier one.
        notificationId = intent.getIntExtra("uniqueid", 1234);
        mNM.notify(notificationId, notification);

        // The service is not restarted if the system kills it, since each notification needs its
        // own start intent.
        return START_NOT_STICKY;
    }
}
