/*
 * Shows a searchable, scrolling list of fixed horse rows with a banner ad below it. onCreate
 * inflates the screen into the content frame, builds the rows in code with createHorseList, and
 * hands them to a HorseListAdapter attached to a vertical RecyclerView. Every edit to the search
 * field passes the field's full text to the adapter's filter method, so the adapter alone holds
 * the list and any filtered view of it. The list lives in memory for the activity's life; this
 * screen reads nothing from storage.
 */
package org.melrovel.bdocompanionfree;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class HorseListActivity extends BaseActivity {

    /**
     * Builds the rows in display order: one no-argument entry first, then each labeled entry in
     * ascending order from T1A to T8E. Every labeled entry passes a label, two decimal values
     * written as text, and three small integers, always in that argument order. Each call makes a
     * new list, so calling it again yields a separate list rather than a shared one.
     */
    private ArrayList<HorseEntry> createHorseList() {

        ArrayList<HorseEntry> horses = new ArrayList<>();

        // Added first, so it sits at index 0 ahead of every labeled row; the adapter receives it
        // as an ordinary item, and any code that maps list positions to labeled rows must count
        // it.
        HorseEntry header = new HorseEntry();
        horses.add(header);

        // Values are kept as text exactly as written, for example "103.0", so editing a row here
        // changes the stored text directly, not any computed figure.
        HorseEntry T1A = new HorseEntry("T1A", "103.0", "103.0", 1, 0, 0);
        horses.add(T1A);

        HorseEntry T1B = new HorseEntry("T1B", "109.0", "109.0", 1, 1, 1);
        horses.add(T1B);

        HorseEntry T2A = new HorseEntry("T2A", "112.0", "112.0", 2, 1, 1);
        horses.add(T2A);

        HorseEntry T2B = new HorseEntry("T2B", "107.5", "110.5", 2, 1, 0);
        horses.add(T2B);

        HorseEntry T2C = new HorseEntry("T2C", "106.0", "112.0", 1, 2, 0);
        horses.add(T2C);

        HorseEntry T2D = new HorseEntry("T2D", "110.5", "107.5", 2, 0, 1);
        horses.add(T2D);

        // T3A and T3B carry identical values; identical rows elsewhere, such as T4D, T4Q, T5B and
        // T5O, also stay as separate entries because the list never merges duplicates.
        HorseEntry T3A = new HorseEntry("T3A", "112.0", "112.0", 0, 2, 2);
        horses.add(T3A);

        HorseEntry T3B = new HorseEntry("T3B", "112.0", "112.0", 0, 2, 2);
        horses.add(T3B);

        HorseEntry T3C = new HorseEntry("T3C", "113.5", "110.5", 1, 1, 2);
        horses.add(T3C);

        HorseEntry T3D = new HorseEntry("T3D", "115.0", "113.5", 1, 2, 1);
        horses.add(T3D);

        HorseEntry T3E = new HorseEntry("T3E", "112.0", "112.0", 2, 1, 1);
        horses.add(T3E);

        HorseEntry T3F = new HorseEntry("T3F", "110.5", "113.5", 3, 1, 0);
        horses.add(T3F);

        // The T4 group runs from T4A to T4Q; inserting a row anywhere here shifts the position of
        // every later row by one.
        HorseEntry T4A = new HorseEntry("T4A", "116.5", "113.5", 0, 2, 3);
        horses.add(T4A);

        HorseEntry T4B = new HorseEntry("T4B", "114.0", "112.0", 4, 0, 0);
        horses.add(T4B);

        HorseEntry T4C = new HorseEntry("T4C", "117.5", "119.5", 2, 3, 0);
        horses.add(T4C);

        HorseEntry T4D = new HorseEntry("T4D", "118.0", "118.0", 2, 2, 2);
        horses.add(T4D);

        HorseEntry T4E = new HorseEntry("T4E", "119.5", "115.0", 1, 2, 2);
        horses.add(T4E);

        HorseEntry T4F = new HorseEntry("T4F", "118.5", "116.5", 2, 2, 1);
        horses.add(T4F);

        HorseEntry T4G = new HorseEntry("T4G", "113.5", "110.5", 1, 1, 2);
        horses.add(T4G);

        HorseEntry T4H = new HorseEntry("T4H", "119.5", "110.5", 0, 1, 4);
        horses.add(T4H);

        HorseEntry T4I = new HorseEntry("T4I", "114.0", "118.0", 0, 4, 0);
        horses.add(T4I);

        HorseEntry T4J = new HorseEntry("T4J", "118.5", "118.0", 1, 3, 1);
        horses.add(T4J);

        HorseEntry T4K = new HorseEntry("T4K", "118.5", "115.0", 3, 1, 1);
        horses.add(T4K);

        HorseEntry T4L = new HorseEntry("T4L", "115.0", "115.0", 1, 2, 2);
        horses.add(T4L);

        HorseEntry T4M = new HorseEntry("T4M", "113.5", "110.5", 1, 1, 2);
        horses.add(T4M);

        HorseEntry T4N = new HorseEntry("T4N", "115.0", "109.0", 2, 0, 2);
        horses.add(T4N);

        HorseEntry T4O = new HorseEntry("T4O", "112.0", "112.0", 0, 2, 2);
        horses.add(T4O);

        HorseEntry T4P = new HorseEntry("T4P", "115.0", "115.0", 3, 1, 1);
        horses.add(T4P);

        HorseEntry T4Q = new HorseEntry("T4Q", "118.0", "118.0", 2, 2, 2);
        horses.add(T4Q);

        // The T5 group starts here; only the label prefixes tell groups apart, since the list
        // holds no separate group marker between them.
        HorseEntry T5A = new HorseEntry("T5A", "116.5", "113.5", 4, 0, 1);
        horses.add(T5A);

        HorseEntry T5B = new HorseEntry("T5B", "118.0", "118.0", 2, 2, 2);
        horses.add(T5B);

        HorseEntry T5C = new HorseEntry("T5C", "118.0", "118.0", 4, 1, 1);
        horses.add(T5C);

        HorseEntry T5D = new HorseEntry("T5D", "117.5", "118.0", 3, 2, 0);
        horses.add(T5D);

        HorseEntry T5E = new HorseEntry("T5E", "118.0", "118.0", 0, 3, 3);
        horses.add(T5E);

        HorseEntry T5F = new HorseEntry("T5F", "118.5", "116.5", 2, 2, 1);
        horses.add(T5F);

        HorseEntry T5G = new HorseEntry("T5G", "116.5", "113.5", 2, 1, 2);
        horses.add(T5G);

        HorseEntry T5H = new HorseEntry("T5H", "113.5", "122.5", 1, 4, 1);
        horses.add(T5H);

        HorseEntry T5I = new HorseEntry("T5I", "123.0", "118.0", 2, 2, 2);
        horses.add(T5I);

        HorseEntry T5J = new HorseEntry("T5J", "117.5", "122.5", 0, 5, 0);
        horses.add(T5J);

        HorseEntry T5K = new HorseEntry("T5K", "122.5", "107.5", 0, 0, 5);
        horses.add(T5K);

        HorseEntry T5L = new HorseEntry("T5L", "117.5", "122.5", 0, 5, 0);
        horses.add(T5L);

        HorseEntry T5M = new HorseEntry("T5M", "115.0", "121.0", 0, 4, 2);
        horses.add(T5M);

        HorseEntry T5N = new HorseEntry("T5N", "121.0", "121.0", 4, 2, 0);
        horses.add(T5N);

        HorseEntry T5O = new HorseEntry("T5O", "118.0", "118.0", 2, 2, 2);
        horses.add(T5O);

        HorseEntry T6A = new HorseEntry("T6A", "121.0", "127.0", 0, 6, 0);
        horses.add(T6A);

        HorseEntry T6B = new HorseEntry("T6B", "121.0", "121.0", 3, 2, 2);
        horses.add(T6B);

        HorseEntry T6C = new HorseEntry("T6C", "118.0", "124.0", 3, 3, 1);
        horses.add(T6C);

        HorseEntry T6D = new HorseEntry("T6D", "118.0", "118.0", 0, 3, 3);
        horses.add(T6D);

        HorseEntry T6E = new HorseEntry("T6E", "119.5", "122.5", 2, 3, 2);
        horses.add(T6E);

        HorseEntry T6F = new HorseEntry("T6F", "116.5", "125.5", 0, 5, 2);
        horses.add(T6F);

        HorseEntry T6G = new HorseEntry("T6G", "122.5", "113.5", 3, 0, 3);
        horses.add(T6G);

        HorseEntry T6H = new HorseEntry("T6H", "125.5", "122.5", 3, 2, 3);
        horses.add(T6H);

        HorseEntry T6I = new HorseEntry("T6I", "124.5", "128.5", 2, 5, 0);
        horses.add(T6I);

        HorseEntry T6J = new HorseEntry("T6J", "121.0", "121.0", 3, 2, 2);
        horses.add(T6J);

        HorseEntry T6K = new HorseEntry("T6K", "121.0", "121.0", 3, 2, 2);
        horses.add(T6K);

        HorseEntry T6L = new HorseEntry("T6L", "118.0", "118.0", 0, 3, 3);
        horses.add(T6L);

        HorseEntry T6M = new HorseEntry("T6M", "116.5", "125.5", 4, 3, 0);
        horses.add(T6M);

        HorseEntry T6N = new HorseEntry("T6N", "127.0", "115.0", 3, 0, 4);
        horses.add(T6N);

        HorseEntry T6O = new HorseEntry("T6O", "122.5", "125.5", 3, 3, 2);
        horses.add(T6O);

        HorseEntry T6P = new HorseEntry("T6P", "128.0", "124.0", 5, 2, 0);
        horses.add(T6P);

        HorseEntry T6Q = new HorseEntry("T6Q", "122.5", "125.5", 3, 3, 2);
        horses.add(T6Q);

        HorseEntry T6R = new HorseEntry("T6R", "118.0", "124.0", 1, 4, 2);
        horses.add(T6R);

        HorseEntry T6S = new HorseEntry("T6S", "122.5", "125.5", 3, 3, 2);
        horses.add(T6S);

        HorseEntry T6T = new HorseEntry("T6T", "121.0", "121.0", 3, 2, 2);
        horses.add(T6T);

        HorseEntry T6U = new HorseEntry("T6U", "122.5", "125.5", 3, 3, 2);
        horses.add(T6U);

        // Some first values here carry a decimal other than .0 or .5, such as "128.7", and they
        // are kept exactly as written like every other value.
        HorseEntry T7A = new HorseEntry("T7A", "128.7", "121.0", 7, 0, 0);
        horses.add(T7A);

        HorseEntry T7B = new HorseEntry("T7B", "131.5", "110.5", 0, 0, 7);
        horses.add(T7B);

        HorseEntry T7C = new HorseEntry("T7C", "127.3", "131.5", 0, 7, 0);
        horses.add(T7C);

        HorseEntry T7D = new HorseEntry("T7D", "127.0", "121.0", 0, 3, 5);
        horses.add(T7D);

        HorseEntry T7E = new HorseEntry("T7E", "121.0", "127.0", 0, 5, 3);
        horses.add(T7E);

        HorseEntry T7F = new HorseEntry("T7F", "127.0", "127.0", 3, 3, 3);
        horses.add(T7F);

        HorseEntry T7G = new HorseEntry("T7G", "124.0", "124.0", 4, 2, 2);
        horses.add(T7G);

        HorseEntry T7H = new HorseEntry("T7H", "125.5", "128.5", 4, 3, 2);
        horses.add(T7H);

        HorseEntry T7I = new HorseEntry("T7I", "127.0", "121.0", 0, 3, 5);
        horses.add(T7I);

        HorseEntry T8A = new HorseEntry("T8A", "131.5", "131.5", 0, 3, 6);
        horses.add(T8A);

        HorseEntry T8B = new HorseEntry("T8B", "128.5", "125.5", 2, 3, 4);
        horses.add(T8B);

        HorseEntry T8C = new HorseEntry("T8C", "128.8", "136.0", 0, 8, 0);
        horses.add(T8C);

        HorseEntry T8D = new HorseEntry("T8D", "130.0", "124.0", 5, 1, 3);
        horses.add(T8D);

        HorseEntry T8E = new HorseEntry("T8E", "136.0", "112.0", 0, 0, 8);
        horses.add(T8E);

        // The returned list holds 80 entries: the no-argument one plus 79 labeled rows.
        return horses;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated as a child of content_frame, so recyclerView, horseSearch, adView
        // and recyclerViewAbove below can only be found after this call.
        FrameLayout fl = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_horselist, fl);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // re-laying out itself when filtering changes the items.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        // Both are final so the anonymous TextWatcher below can capture the adapter; that one
        // adapter instance receives every filter call for the activity's life.
        final ArrayList<HorseEntry> horses = createHorseList();
        final HorseListAdapter adapter = new HorseListAdapter(horses, this);
        recyclerView.setAdapter(adapter);

        final EditText searchField = (EditText) findViewById(R.id.horseSearch);
        // Only afterTextChanged does work; the other two callbacks are required by the TextWatcher
        // interface and are left empty.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field again rather than using the Editable passed in; both hold the
                // same text here, and clearing the field passes an empty string to filter.
                adapter.filter(searchField.getText().toString());
            }
        });

        setTitle(getString(R.string.title_horse_chart));

        // The request carries no extra options; loadAd starts loading asynchronously and does not
        // hold up the rest of onCreate.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // A smart banner's height depends on the device's screen, so it is measured at runtime in
        // pixels instead of being fixed.
        int adAreaHeightInPixels = AdSize.SMART_BANNER.getHeightInPixels(this);

        // These new params replace whatever the layout file set on recyclerViewAbove: full width,
        // content height, and a bottom margin equal to the banner height, so the view ends that
        // many pixels above its parent's bottom edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, adAreaHeightInPixels);
        View topView = findViewById(R.id.recyclerViewAbove);
        topView.setLayoutParams(lp);
    }


    /**
     * Only defers to the superclass; the adapter and the text listener hold nothing that this
     * activity releases itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
