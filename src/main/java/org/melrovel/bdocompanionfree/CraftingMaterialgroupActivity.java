/*
 * Shows every material group that has at least one member, loaded with its member sub items from
 * the language database, as a three-column grid with a search box. onCreate shows the loading
 * layout and starts MaterialgroupLoadTask. Its background step fills mItems and sorts it with
 * NameComparator. Its onPostExecute builds the adapter, switches to the grid layout, wires the
 * search box and reveals the content. mItems is written only in the background step and read only
 * after it ends.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;

import androidx.core.util.Pair;
import org.melrovel.bdocompanionfree.comparator.NameComparator;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;

public class CraftingMaterialgroupActivity extends BaseActivity{
    private Context context;
    private MaterialGroupAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private EditText mSearchInput;
    private ArrayList<TitledEntries> mItems = new ArrayList<>();
    private String dbName = "us.db";

    /**
     * Passes the raw search text to the adapter's filter. It does nothing until onPostExecute has
     * set the adapter and search input, and it drops any exception.
     */
    private void applyFilter() {
        try {
            if(mAdapter != null && mSearchInput != null) {
                mAdapter.getFilter().filter(mSearchInput.getText().toString());
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before loading has finished, this call does nothing because mAdapter and mSearchInput
        // are still null.
        applyFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_materialgroup, contentFrame);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        context = this;

        // The content stays hidden until onPostExecute has set up the grid and search box.
        findViewById(R.id.content_frame).setVisibility(View.GONE);
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        new MaterialgroupLoadTask().execute();

        setTitle(getString(R.string.title_materialgroup));
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private class MaterialgroupLoadTask extends AsyncTask<Void,Void,Void> {

        protected Void doInBackground(Void... params) {
            // The database file is chosen from the app language at load time, on the background
            // thread, with no type prefix.
            dbName = BossTimerUtil.getDatabaseFile(App.getInstance().getLanguage());
            try {
                SQLiteDatabase.loadLibs(context);
                DatabaseHelper dbHelper = new DatabaseHelper(context, dbName);
                dbHelper.copyDatabaseIfNeeded();
                dbHelper.open();
                Cursor groupCursor = dbHelper.database.rawQuery("SELECT group_id, group_name FROM groups ORDER BY group_name", null);
                while (groupCursor.moveToNext()) {
                    // Members are read per group with the group id passed as a string argument.
                    // This query has no ORDER BY, so members come in the database's own order.
                    Cursor memberCursor = dbHelper.database.rawQuery("SELECT id, name FROM sub_items WHERE group_id = ?", new String[]{groupCursor.getString(groupCursor.getColumnIndex("group_id"))});
                    ArrayList<Pair<Integer, String>> members = new ArrayList<>();
                    while (memberCursor.moveToNext()) {
                        members.add(new Pair<>(
                            memberCursor.getInt(memberCursor.getColumnIndex("id")),
                            memberCursor.getString(memberCursor.getColumnIndex("name"))
                        ));
                    }
                    memberCursor.close();
                    // Groups without members are left out.
                    if(members.size() != 0) {
                        TitledEntries group = new TitledEntries(groupCursor.getString(groupCursor.getColumnIndex("group_name")), members);
                        mItems.add(group);
                    }
                }
                groupCursor.close();
                dbHelper.close();
                // Groups are sorted after loading, even though the query already ordered them by
                // group_name.
                Collections.sort(mItems, new NameComparator());
            } catch (Exception e) {
                // On any failure, the list becomes one error entry with null members, which the
                // adapter must handle.
                mItems.clear();
                mItems.add(new TitledEntries(getString(R.string.error_generic), null));
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The adapter receives a 45 dp size converted to pixels for the current screen
            // density.
            int size = BossTimerUtil.dpToPx(context, 45.0F);
            mAdapter = new MaterialGroupAdapter(size, mItems);
            // This three-column grid replaces the linear layout manager set in onCreate.
            mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            mRecyclerView.setAdapter(mAdapter);
            mSearchInput = findViewById(R.id.searchInput);
            mSearchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    applyFilter();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // The content is shown and the loading layout hidden only after the adapter and search
            // listener are in place.
            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
    }
}
