/*
 * Shows a searchable, filterable and sortable list of crafting guide entries for the crafting type
 * passed in the intent extra "type". onCreate picks the title and database file, hides the content
 * behind a loading layout and starts CraftingLoadTask. The task's background step fills mItems and
 * mFilterOptions from the database. Its onPostExecute then builds the adapter, the filter and sort
 * spinners, the search box and the bookmark toggle, restoring their saved choices from the
 * "settings" preferences. Every filter change goes through applyFilter. The background and UI
 * steps share mItems, mFilterOptions and dbName, so the UI reads them only after loading ends.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

import net.sqlcipher.database.SQLiteDatabase;

import org.melrovel.bdocompanionfree.comparator.ContextOrderComparator;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import com.bumptech.glide.Glide;

public class CraftingActivity extends CraftingMainActivity {
    private Context context;
    private CraftingAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Spinner mFilterSpinner;
    /**
     * Preference keys for this crafting type: index 1 holds bookmark mode, index 2 the filter
     * spinner position and index 3 the sort spinner position.
     */
    private String[] mSettingKeys;
    private EditText mSearchInput;
    private ArrayList<GuideEntry> mItems = new ArrayList<>();
    private ArrayList<String> mFilterOptions = new ArrayList<>();
    /**
     * Sent as the first part of every filter string; restored from preferences in onPostExecute
     * and flipped by either bookmark button.
     */
    private boolean mBookmarkMode = false;
    /**
     * Replaced in onCreate by the language database file, with a "proc-" or "des-" prefix for some
     * types; the adapter also receives it.
     */
    private String dbName = "us.db";

    /**
     * True only if an entry in mItems has exactly this name (case-sensitive) and hasRecipe() is
     * true. An empty list gives false. The cook branch of the load uses it to skip recipe rows.
     */
    private boolean hasRecipeNamed(String s) {
        for (int i = 0; i < mItems.size(); i++) {
            GuideEntry gEntry = mItems.get(i);
            if(gEntry.getName().equals(s) && gEntry.hasRecipe()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Packs bookmark mode, the selected filter label and the search text into one
     * semicolon-separated string, for example "true;<label>;salt", which the adapter's filter
     * splits apart. It does nothing until onPostExecute has created the adapter, filter spinner
     * and search input. Any exception from the filter call is dropped.
     */
    private void applyFilter() {
        try {
            if(mAdapter != null && mFilterSpinner != null && mSearchInput != null) {
                mAdapter.getFilter().filter(mBookmarkMode + ";" + mFilterSpinner.getSelectedItem().toString() + ";" + mSearchInput.getText().toString());
            }
        } catch (Exception ignore) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the current filter each time the activity comes back; before loading
        // finishes, applyFilter skips because its views are still null.
        applyFilter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crafting layout is inflated into the content_frame that the parent activity's layout
        // provides.
        FrameLayout contentFrame = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_crafting, contentFrame);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        context = this;

        dbName = BossTimerUtil.getDatabaseFile(App.getInstance().getLanguage());
        Bundle bundle = getIntent().getExtras();
        final String type = bundle.getString("type");
        mSettingKeys = BossTimerUtil.getPreferenceKeys(type);

        // The workshop title is the default, so any type other than cook, alch or proc keeps it
        // and gets the "des-" database prefix. For example, if getDatabaseFile returns "x.db",
        // proc opens "proc-x.db" and work opens "des-x.db".
        int title = R.string.title_workshop_db;
        if(type.equals("cook")) {
            title = R.string.title_cooking_db;
        } else if(type.equals("alch")) {
            title = R.string.title_alchemy_db;
        } else if(type.equals("proc")) {
            title = R.string.title_processing_db;
            dbName = "proc-" + dbName;
        } else {
            dbName = "des-" + dbName;
        }
        setTitle(getString(title));

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The content stays hidden until onPostExecute has wired up the list and controls.
        findViewById(R.id.content_frame).setVisibility(View.GONE);
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);

        // Night mode is read from the default preferences, with true as the default, and passed to
        // the task so the adapter gets it.
        boolean nightMode = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_nightmode", true);
        new CraftingLoadTask(type, nightMode).execute();
    }

    private class CraftingLoadTask extends AsyncTask<Void,Void,Void> {

        private final String type;
        private final boolean nightMode;

        public CraftingLoadTask(String type, boolean nightMode) {
            this.type = type;
            this.nightMode = nightMode;
        }

        /**
         * Runs off the main thread, so it only fills mItems, mFilterOptions and the local level
         * list. All view work waits for onPostExecute.
         */
        protected Void doInBackground(Void... params) {
            try {
                // The SQLCipher native libraries must be loaded before DatabaseHelper opens the
                // database.
                SQLiteDatabase.loadLibs(context);
                DatabaseHelper dbHelper = new DatabaseHelper(context, dbName);
                dbHelper.copyDatabaseIfNeeded();
                dbHelper.open();
                // These first three options always come first, and the type-specific ones follow
                // in a fixed order. The spinner position is saved as an index, so this order
                // decides what a saved index means.
                mFilterOptions.add(getString(R.string.show_all));
                mFilterOptions.add(getString(R.string.recipes));
                mFilterOptions.add(getString(R.string.crafting_material));
                Cursor cc;
                if(type.equals("cook") || type.equals("alch")) {
                    mFilterOptions.add(getString(R.string.title_materialgroup));
                }
                if(type.equals("work")) {
                    mFilterOptions.add(getString(R.string.wearables));
                    mFilterOptions.add(getString(R.string.furniture));
                    mFilterOptions.add(getString(R.string.crates));
                    mFilterOptions.add(getString(R.string.title_header_misc));
                }
                ArrayList<String> levels = new ArrayList<>();
                // Adds a column test named after the type, for example "AND cook = 1". Only the
                // cook and alch queries use it; the other types read all rows.
                String shortQuery = "AND " + type + " = 1";
                if(type.equals("cook") || type.equals("alch")) {
                    // First pass: one entry per sub item referenced by the recipes table, ordered
                    // by name, with level -1, its own id in both id slots and false as the last
                    // flag.
                    cc = dbHelper.database.rawQuery("SELECT id, name, grade FROM sub_items WHERE id in (SELECT DISTINCT sub_item_id FROM recipes) " + shortQuery + " ORDER BY name", null);
                } else {
                    cc = dbHelper.database.rawQuery("SELECT id, name, grade FROM sub_items WHERE id in (SELECT DISTINCT sub_item_id FROM recipes) ORDER BY name", null);
                }
                while (cc.moveToNext()) {
                    int id = cc.getInt(cc.getColumnIndex("id"));
                    mItems.add(new GuideEntry(id, cc.getString(cc.getColumnIndex("name")), -1, id, cc.getInt(cc.getColumnIndex("grade")), false));
                }
                cc.close();

                // Second pass: one row per result of the items, results and sub_items join. Each
                // row becomes an entry with the item id, the result's name, level, sub item id and
                // grade, and true as the last flag.
                if(type.equals("cook") || type.equals("alch")) {
                    cc = dbHelper.database.rawQuery("SELECT items.item_id, items.level, results.sub_item_id, sub_items.name, sub_items.grade FROM items, results, sub_items WHERE results.item_id = items.item_id AND sub_items.id = results.sub_item_id " + shortQuery, null);
                } else {
                    cc = dbHelper.database.rawQuery("SELECT items.item_id, items.level, results.sub_item_id, sub_items.name, sub_items.grade FROM items, results, sub_items WHERE results.item_id = items.item_id AND sub_items.id = results.sub_item_id", null);
                }
                while (cc.moveToNext()) {
                    if(type.equals("cook")) {
                        // Cook only: rows whose name matches a recipe entry already in mItems
                        // are skipped.
                        if(hasRecipeNamed(cc.getString(cc.getColumnIndex("name")))) continue;
                        int level = cc.getInt(cc.getColumnIndex("level"));
                        String levelString = BossTimerUtil.formatLevel(context, level);
                        // Levels are collected as formatted strings, so two levels that format the
                        // same give only one filter option.
                        if(!levels.contains(levelString)) {
                            levels.add(levelString);
                        }
                        GuideEntry recipe = new GuideEntry(
                            cc.getInt(cc.getColumnIndex("item_id")),
                            cc.getString(cc.getColumnIndex("name")),
                            level,
                            cc.getInt(cc.getColumnIndex("sub_item_id")),
                            cc.getInt(cc.getColumnIndex("grade")),
                            true
                        );
                        mItems.add(recipe);
                    } else {
                        int level = cc.getInt(cc.getColumnIndex("level"));
                        String levelString = BossTimerUtil.formatLevel(context, level);
                        // Workshop entries still carry their level, but the workshop type gets no
                        // level filter options.
                        if(!levels.contains(levelString) && !type.equals("work")) {
                            levels.add(levelString);
                        }
                        GuideEntry recipe = new GuideEntry(
                            cc.getInt(cc.getColumnIndex("item_id")),
                            cc.getString(cc.getColumnIndex("name")),
                            level, //level
                            cc.getInt(cc.getColumnIndex("sub_item_id")),
                            cc.getInt(cc.getColumnIndex("grade")),
                            true
                        );
                        mItems.add(recipe);
                    }
                }
                cc.close();
                // Cooking and alchemy also list material groups. Each group with at least one
                // member becomes one entry with level -3, grade -1, the id of its alphabetically
                // first member and all member names.
                if(type.equals("cook") || type.equals("alch")) {
                    Cursor groupCursor = dbHelper.database.rawQuery("SELECT group_id, group_name FROM groups ORDER BY group_name", null);
                    while (groupCursor.moveToNext()) {
                        int group_id = groupCursor.getInt(groupCursor.getColumnIndex("group_id"));
                        Cursor memberCursor = dbHelper.database.rawQuery("SELECT id, name FROM sub_items WHERE group_id = ? ORDER BY name", new String[]{String.valueOf(group_id)});
                        // The name array is sized from the cursor's row count and then filled in
                        // cursor order, so its slots match the rows one to one.
                        String[] memberNames = new String[memberCursor.getCount()];
                        int firstMemberId = 0;
                        boolean first = false;
                        int i = 0;
                        while (memberCursor.moveToNext()) {
                            if(!first) {
                                firstMemberId = memberCursor.getInt(memberCursor.getColumnIndex("id"));
                                first = true;
                            }
                            memberNames[i++] = memberCursor.getString(memberCursor.getColumnIndex("name"));
                        }
                        memberCursor.close();
                        // Groups without members are left out of the list.
                        if(memberNames.length != 0) {
                            GuideEntry subgroup = new GuideEntry(
                                group_id,
                                groupCursor.getString(groupCursor.getColumnIndex("group_name")),
                                -3,
                                firstMemberId,
                                -1, //grade
                                false,
                                memberNames
                            );
                            mItems.add(subgroup);
                        }
                    }
                    groupCursor.close();
                }
                dbHelper.close();
                // Level options are sorted with ContextOrderComparator and placed after the fixed
                // options. For cook, with four fixed options, the first level option sits at
                // spinner index 4.
                Collections.sort(levels, new ContextOrderComparator(context));
                mFilterOptions.addAll(levels);
            } catch (Exception e) {
                e.printStackTrace();
                mItems.clear();
                mItems.add(new GuideEntry(0, getString(R.string.error_generic), 0, 0, 0, false));
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // The results are dropped if the activity is already finishing or destroyed by the
            // time loading ends.
            if(context == null || isFinishing() || isDestroyed()) return;
            try {
                // If the adapter cannot be built, the method returns here. The loading layout then
                // stays visible and no controls are wired.
                mAdapter = new CraftingAdapter(Glide.with(context), context, dbName, type, mItems, nightMode);
                mRecyclerView.setAdapter(mAdapter);
            } catch (Exception e) {
                return;
            }

            // Spinner and bookmark choices live in the "settings" preferences, which are separate
            // from the default preferences read for night mode.
            final SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

            mFilterSpinner = findViewById(R.id.filter);
            final Spinner sortSpinner = findViewById(R.id.sort);
            final ActionMenuItemView bookmarkModeOffButton = findViewById(R.id.action_bookmarkmode_off);
            final ActionMenuItemView bookmarkModeOnButton = findViewById(R.id.action_bookmarkmode_on);
            // This fallback rebuilds the same fixed options when the background step added none,
            // so the filter spinner is never empty.
            if(mFilterOptions == null || mFilterOptions.isEmpty()) {
                mFilterOptions = new ArrayList<>();
                mFilterOptions.add(getString(R.string.show_all));
                mFilterOptions.add(getString(R.string.recipes));
                mFilterOptions.add(getString(R.string.crafting_material));
                if(type.equals("cook") || type.equals("alch")) {
                    mFilterOptions.add(getString(R.string.title_materialgroup));
                }
                if(type.equals("work")) {
                    mFilterOptions.add(getString(R.string.wearables));
                    mFilterOptions.add(getString(R.string.furniture));
                    mFilterOptions.add(getString(R.string.crates));
                    mFilterOptions.add(getString(R.string.title_header_misc));
                }
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, R.layout.view_spinner_item, mFilterOptions);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mFilterSpinner.setAdapter(dataAdapter);
            // Each selection re-runs the filter and stores the position under mSettingKeys[2] with
            // a synchronous commit.
            mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    applyFilter();
                    preferences.edit().putInt(mSettingKeys[2], i).commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            ArrayList<String> sortOptions = new ArrayList<>();
            sortOptions.add(getString(R.string.sort_by_name_asc));
            sortOptions.add(getString(R.string.sort_by_name_desc));
            sortOptions.add(getString(R.string.sort_by_level_asc));
            sortOptions.add(getString(R.string.sort_by_level_desc));
            ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(context, R.layout.view_spinner_item, sortOptions);
            sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortSpinner.setAdapter(sortAdapter);
            // Sort indexes 0 to 3 follow the order of sortOptions: name ascending, name descending,
            // level ascending, level descending.
            sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The adapter re-orders its items by this index, and the index is saved under
                    // mSettingKeys[3].
                    mAdapter.sortItems(i);
                    preferences.edit().putInt(mSettingKeys[3], i).commit();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            mSearchInput = findViewById(R.id.searchInput);
            mSearchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // The filter is re-run with the full current text after every edit.
                    applyFilter();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            // Only one of the two bookmark buttons is visible at a time; the visible one shows the
            // current mode.
            mBookmarkMode = preferences.getBoolean(mSettingKeys[1], false);
            if(mBookmarkMode) {
                bookmarkModeOffButton.setVisibility(View.GONE);
                bookmarkModeOnButton.setVisibility(View.VISIBLE);
            } else {
                bookmarkModeOffButton.setVisibility(View.VISIBLE);
                bookmarkModeOnButton.setVisibility(View.GONE);
            }
            // Both buttons run the same toggle: flip the mode, swap which button is visible, save
            // the mode under mSettingKeys[1] and re-run the filter.
            bookmarkModeOffButton.setOnClickListener(v -> {
                mBookmarkMode = !mBookmarkMode;
                if(mBookmarkMode) {
                    bookmarkModeOffButton.setVisibility(View.GONE);
                    bookmarkModeOnButton.setVisibility(View.VISIBLE);
                } else {
                    bookmarkModeOffButton.setVisibility(View.VISIBLE);
                    bookmarkModeOnButton.setVisibility(View.GONE);
                }
                preferences.edit().putBoolean(mSettingKeys[1], mBookmarkMode).commit();
                applyFilter();
            });
            bookmarkModeOnButton.setOnClickListener(v -> {
                mBookmarkMode = !mBookmarkMode;
                if(mBookmarkMode) {
                    bookmarkModeOffButton.setVisibility(View.GONE);
                    bookmarkModeOnButton.setVisibility(View.VISIBLE);
                } else {
                    bookmarkModeOffButton.setVisibility(View.VISIBLE);
                    bookmarkModeOnButton.setVisibility(View.GONE);
                }
                preferences.edit().putBoolean(mSettingKeys[1], mBookmarkMode).commit();
                applyFilter();
            });
            // The saved positions are restored after the listeners are attached, so the restored
            // filter and sort are applied through those listeners.
            int selected = preferences.getInt(mSettingKeys[2], 0);
            mFilterSpinner.setSelection(selected);
            int selectedSort = preferences.getInt(mSettingKeys[3], 0);
            sortSpinner.setSelection(selectedSort);
            // The content is revealed only once the adapter and every control are in place.
            findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
    }
}
