/*
 * Builds the failstack chart screen. It parses the asset fs.json, a JSON array whose objects each
 * hold a name and a rows array, and adds one EnhancementFragment per object to a TabPagerAdapter,
 * in array order. The pager gets that adapter and drives the TabLayout. An AdMob banner is then
 * loaded, and the chart area gets a bottom margin equal to the banner's height.
 */
package org.melrovel.bdocompanionfree;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnhancementActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.enhancement, contentFrame);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        // If reading or parsing fails part way, the tabs added so far, possibly none, are still
        // shown, because the pager is set up after the catch.
        try {
            InputStream is = getAssets().open("fs.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, Charset.forName("UTF-8"));

            JSONArray array = new JSONArray(json);
            for(int i = 0; i < array.length(); i++) {
                JSONObject tabObj = array.getJSONObject(i);

                JSONArray rows = tabObj.getJSONArray("rows");

                Bundle bundle = new Bundle();
                // A Bundle can't hold a JSONArray, so the rows go in as their JSON text under the
                // key stringRows.
                bundle.putString("stringRows", rows.toString());

                EnhancementFragment fg = new EnhancementFragment();
                fg.setArguments(bundle); //needs to be set before its loaded
                adapter.addFragment(fg, tabObj.getString("name"));
            }
        } catch (Exception e) {
            //pass
        }

        // setupWithViewPager makes the tabs from the pager's adapter, so the adapter has to be set
        // first.
        viewPager.setAdapter(adapter);
        // Give the TabLayout the ViewPager
		tabLayout.setupWithViewPager(viewPager);

        this.setTitle(getString(R.string.title_failstack_chart));

        //ADS

        // Build AdRequest
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad into the AdMob banner view.
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // Smart banner height in pixels for this device; it becomes the bottom margin of
        // enhancementAbove below.
        int height = AdSize.SMART_BANNER.getHeightInPixels(this);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,height); //leave height at the bottom

        findViewById(R.id.enhancementAbove).setLayoutParams(params);

    }

    /** Called when the activity is about to be destroyed. */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
