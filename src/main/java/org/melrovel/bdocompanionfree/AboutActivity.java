package org.melrovel.bdocompanionfree;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Shows the app's name and the same build version as the settings screen.
 */
public class AboutActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_about, contentFrame);

        ((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
        // Must stay in step with pref_buildversion in SettingsActivity.
        ((TextView) findViewById(R.id.about_version)).setText("7.2.0 177" + " FREE");

        // Load ads.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
