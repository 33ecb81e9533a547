/*
 * Shows a map page in a WebView whose address is the string returned by the native getBaseMU, with
 * the app language and the night-mode flag appended as query parameters. A NetworkStateReceiver
 * registered in onCreate reports connectivity changes to onConnectivityChanged. When the
 * connection drops, that method loads a bundled offline page in the dark or light variant, and
 * when it returns, it reloads the online address. nightMode is read once in onCreate, so both load
 * paths use the same value until the activity is recreated. onDestroy unregisters the receiver and
 * then destroys the WebView.
 */
package org.melrovel.bdocompanionfree;

import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.melrovel.bdocompanionfree.network.NetworkStateListener;
import org.melrovel.bdocompanionfree.network.NetworkStateReceiver;

public class MapActivity extends BaseActivity implements NetworkStateListener {
	private NetworkStateReceiver connectivityReceiver;
	private WebView webView;
	private boolean nightMode;
	static {
		// The native library is loaded when the class is initialized, so it is present before any
		// call to getBaseMU.
		System.loadLibrary("helper");
	}
	private native String getBaseMU();
	@Override
	public void onConnectivityChanged(boolean connected) {
		if (!connected) {
			if (nightMode) {
				webView.loadUrl("file:///android_asset/offline_dark.html");
			} else {
				webView.loadUrl("file:///android_asset/offline.html");
			}
		} else {
			// Rebuilt from the same parts as the first load in onCreate, so returning online shows
			// the same page in the same language and theme.
			webView.loadUrl(getBaseMU() + "&lang=" + App.getInstance().getLanguage() + "&night=" + nightMode);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.activity_map, frameLayout);
		// Defaults to true, so night mode is on when the preference has never been set.
		nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_nightmode", true);
		connectivityReceiver = new NetworkStateReceiver(this);
		// Paired with unregisterReceiver in onDestroy; this activity is the listener that receives
		// the connectivity results.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		webView = findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Allow HTML BG color
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.loadUrl(getBaseMU() + "&lang=" + App.getInstance().getLanguage() + "&night=" + nightMode);
		setTitle(getString(R.string.title_map));
		// Load ads.
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// Move the main view above the ad area.
		int height = AdSize.SMART_BANNER.getHeightInPixels(this);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A bottom margin equal to the smart banner height keeps the main view from sitting under
		// the ad.
		paramsRL.setMargins(0, 0, 0, height);
		findViewById(R.id.mainAbove).setLayoutParams(paramsRL);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before the WebView is destroyed and nulled, so no
		// connectivity callback reaches a destroyed view.
		unregisterReceiver(connectivityReceiver);
		if (webView != null) webView.destroy();
		webView = null;
	}
}
