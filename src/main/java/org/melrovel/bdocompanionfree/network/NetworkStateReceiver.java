/*
 * On each connectivity broadcast, works out whether the device is online, reports that to the
 * listener given at construction, then stores it in a shared static flag.
 */
package org.melrovel.bdocompanionfree.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;

public class NetworkStateReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;

    public NetworkStateReceiver(NetworkStateListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = null;

        if (  connectivityManager != null ) {
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
        }

        // A network that is still connecting counts as connected; a missing service or no active
        // network both give false.
        boolean connected = ((activeNetInfo != null) && (activeNetInfo.isConnectedOrConnecting()));

        // The listener runs before the shared flag is updated, so it should use its argument
        // rather than read the flag.
        listener.onConnectivityChanged(connected);

        // Shared flag mirroring the current connectivity state
        BossTimerUtil.networkConnected = connected;
    }
}
