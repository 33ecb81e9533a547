/*
 * Shows a fixed grinding chart. onCreate builds an in-code list of GrindingEntry rows, each a
 * localized area name with six numbers, and hands it to a GrindingAdapter in a vertical
 * RecyclerView. It shows the up arrow when there is an action bar, then loads an AdMob banner and
 * gives the list area a bottom margin equal to the banner height.
 */
package org.melrovel.bdocompanionfree;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class GrindingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_recycleview, contentFrame);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The list's own size doesn't depend on its content, so RecyclerView can skip a full
        // relayout when items change.
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        ArrayList<GrindingEntry> myDataset = new ArrayList<>();
        // The first entry is a placeholder named HEADER with all numbers 0 and sits at position 0;
        // GrindingAdapter receives it like any other entry.
        myDataset.add(new GrindingEntry("HEADER", 0, 0, 0, 0, 0, 0));
        // Rows appear in insertion order and are not sorted; e.g. the third entry's first number,
        // 53, comes before the fourth's, 52. Arguments follow the GrindingEntry constructor order,
        // so a new row needs the same six numbers.
        myDataset.add(new GrindingEntry(getString(R.string.mob_helms), 50, 80, 120, 5, 3, 5));
        myDataset.add(new GrindingEntry(getString(R.string.mob_elrics), 51, 100, 140, 5, 3, 5));
        myDataset.add(new GrindingEntry(getString(R.string.mob_pollyforest), 53, 100, 120, 4, 3, 4));
        myDataset.add(new GrindingEntry(getString(R.string.mob_sausans), 52, 120, 140, 5, 4, 5));
        myDataset.add(new GrindingEntry(getString(R.string.mob_fadus), 55, 120, 160, 5, 3, 5));
        myDataset.add(new GrindingEntry(getString(R.string.mob_pirates), 55, 160, 200, 5, 5, 5));
        myDataset.add(new GrindingEntry(getString(R.string.mob_bashims), 56, 160, 200, 4, 3, 3));
        myDataset.add(new GrindingEntry(getString(R.string.mob_desertnagas), 56, 160, 210, 4, 3, 4));
        myDataset.add(new GrindingEntry(getString(R.string.mob_desertfogans), 56, 170, 210, 5, 3, 4));
        myDataset.add(new GrindingEntry(getString(R.string.mob_cadry), 56, 160, 220, 3, 4, 4));
        myDataset.add(new GrindingEntry(getString(R.string.mob_gahazbandits), 56, 160, 220, 3, 2, 3));
        myDataset.add(new GrindingEntry(getString(R.string.mob_crescents), 56, 170, 220, 4, 4, 4));
        myDataset.add(new GrindingEntry(getString(R.string.mob_basilisks), 57, 185, 230, 4, 4, 4));
        myDataset.add(new GrindingEntry(getString(R.string.mob_taptharplain), 57, 190, 230, 3, 4, 3));
        myDataset.add(new GrindingEntry(getString(R.string.mob_navarnsteppe), 58, 180, 220, 4, 4, 4));
        myDataset.add(new GrindingEntry(getString(R.string.mob_sulfurmines), 58, 190, 230, 3, 4, 3));
        myDataset.add(new GrindingEntry(getString(R.string.mob_pilaku), 58, 200, 260, 3, 4, 5));
        myDataset.add(new GrindingEntry(getString(R.string.mob_manshaum), 59, 200, 260, 4, 4, 5));
        myDataset.add(new GrindingEntry(getString(R.string.mob_forestronaros), 59, 220, 260, 4, 5, 4));
        myDataset.add(new GrindingEntry(getString(R.string.mob_aakmanhystria), 59, 250, 280, 3, 5, 5));
        myDataset.add(new GrindingEntry(getString(R.string.mob_mirumokruins), 60, 220, 260, 4, 5, 3));
        myDataset.add(new GrindingEntry(getString(R.string.mob_gyfinrhasia), 60, 220, 280, 5, 5, 5));

        RecyclerView.Adapter mAdapter = new GrindingAdapter(myDataset);
        recyclerView.setAdapter(mAdapter);

        this.setTitle(getString(R.string.title_grinding_chart));
		// Some themes have no action bar, so the up arrow is enabled only when one exists.
		if(getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //ADS

        // Build AdRequest
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load an ad into the AdMob banner view.
        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // Smart banner height in pixels for this screen; as the bottom margin of recyclerViewAbove
        // it keeps that much space below the list.
        int height = AdSize.SMART_BANNER.getHeightInPixels(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,height); //leave height at the bottom

        findViewById(R.id.recyclerViewAbove).setLayoutParams(params);
    }

    /** Called when the activity is about to be destroyed. */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
