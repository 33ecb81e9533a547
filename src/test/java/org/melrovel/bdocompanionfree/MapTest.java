package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private static final String BASE = "http://127.0.0.1:1/map?x=1";

    @After
    public void clearAddress() {
        System.clearProperty("bdocompanion.helper.basemu");
    }

    // Job 19: the map loads the helper's address with language and night mode; when the
    // connection drops it shows the offline page, and the map again when it comes back.
    @Test
    public void mapAndOfflinePage() {
        System.setProperty("bdocompanion.helper.basemu", BASE);
        MapActivity map = Screens.open(MapActivity.class);
        WebView web = map.findViewById(R.id.webView);
        assertEquals(BASE + "&lang=en&night=true", shadowOf(web).getLastLoadedUrl());

        connect(false);
        assertEquals("file:///android_asset/offline_dark.html", shadowOf(web).getLastLoadedUrl());
        connect(true);
        assertEquals(BASE + "&lang=en&night=true", shadowOf(web).getLastLoadedUrl());
    }

    // Rule: the light theme gets the light offline page and night=false in the address.
    @Test
    public void lightOfflinePage() {
        System.setProperty("bdocompanion.helper.basemu", BASE);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_nightmode", false).commit();
        MapActivity map = Screens.open(MapActivity.class);
        WebView web = map.findViewById(R.id.webView);
        assertEquals(BASE + "&lang=en&night=false", shadowOf(web).getLastLoadedUrl());
        connect(false);
        assertEquals("file:///android_asset/offline.html", shadowOf(web).getLastLoadedUrl());
        // back online, so the receiver's shared flag is left as it was found
        connect(true);
    }

    private static void connect(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.settle();
    }
}
