/*
 * Declares a broadcast receiver whose onReceive takes no action on any intent it receives.
 */
package org.melrovel.bdocompanionfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BossTimerRefreshService extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
