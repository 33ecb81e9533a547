/*
 * Lists crafting guide entries in a RecyclerView and opens CraftingViewActivity for a tapped row.
 * allItems holds the full list from the constructor and items the subset currently shown.
 * CraftingFilter builds a new subset from a "bookmarks;category;text" query, and publishResults
 * swaps it in and sorts it by the stored sort choice, which also refreshes the view. When a search
 * outside bookmark mode finds nothing locally, the filter queries three crafting databases,
 * leaving out the one for the adapter's own type, and tags each hit with its own database and type
 * for openCrafting to forward. settingKeys supplies the preference keys for bookmarks (index 0)
 * and the sort choice (index 3).
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.melrovel.bdocompanionfree.comparator.KeyComparator;
import org.melrovel.bdocompanionfree.comparator.UnitValueComparator;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;

public class CraftingAdapter extends RecyclerView.Adapter<CraftingAdapter.CraftingHolder> implements Filterable {

    private final RequestManager imageLoader;
    /**
     * Starts as a copy of the constructor list and is later replaced by each filter result.
     */
    private ArrayList<GuideEntry> items = new ArrayList<>();
    /**
     * The caller's list is kept as given; filtering reads it but never changes it.
     */
    private final ArrayList<GuideEntry> allItems;
    private CraftingFilter filter = new CraftingFilter();
    private final Context context;
    private final String dbName;
    /**
     * Passed to getTierColor so name colors suit the current theme.
     */
    private boolean nightMode;
    private final String type;
    /**
     * Index 0 is the bookmark set key and index 3 the sort-choice key, both in the "settings"
     * preferences.
     */
    private String[] settingKeys;

    public CraftingAdapter(RequestManager imageLoader, Context context, String dbName, String type, ArrayList<GuideEntry> items, boolean nightMode) {
        this.imageLoader = imageLoader;
        this.context = context;
        this.dbName = dbName;
        this.type = type;
        this.allItems = items;
        this.nightMode = nightMode;
        this.items.addAll(items);
        this.settingKeys = BossTimerUtil.getPreferenceKeys(type);
    }

    private void openCrafting(int position) {
        // Ignores positions outside the shown list, such as RecyclerView.NO_POSITION (-1) for a
        // row being removed.
        if (position >= 0 && position < items.size()) {
            GuideEntry selected = items.get(position);
            Intent intent = new Intent(context, CraftingViewActivity.class);

            // Entries from the cross-database search carry their own database file and type in
            // dbName and type. Local entries leave them null and use the adapter's.
            intent.putExtra("dbName", selected.getDbName() != null ? selected.getDbName() : dbName);
            intent.putExtra("type", selected.getType() != null ? selected.getType() : type);

            intent.putExtra("item_id", selected.getId());
            intent.putExtra("item_name", selected.getName());
            intent.putExtra("item_level", selected.getLevel());
            // The sub item id also names the icon and keys the bookmark.
            intent.putExtra("sub_item_id", selected.getSubItemId());

            intent.putExtra("grade", selected.getGrade());
            // Suggestions from the cross-database search carry false here, while result entries
            // carry true.
            intent.putExtra("has_recipe", selected.hasRecipe());
            context.startActivity(intent);
        }
    }

    public class CraftingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final CraftingAdapter adapter;
        public final TextView spot, note;
        public final ImageView icon;

        public CraftingHolder(View row, CraftingAdapter craftingAdapter) {
            super(row);
            adapter = craftingAdapter;
            // The whole row is clickable, not just the text.
            row.setOnClickListener(this);
            spot = row.findViewById(R.id.rowGrindingSpot);
            note = row.findViewById(R.id.rowGrindingNote);
            icon = row.findViewById(R.id.rowGrindingImage);
        }

        @Override
        public void onClick(View v) {
            // The empty-bookmark placeholder row carries this title, and tapping it opens nothing.
            if (!spot.getText().equals(context.getString(R.string.bookmark_title_empty))
                    && adapter != null) {
                // The layout position is used because the holder may be bound to a different entry
                // than when it was created.
                adapter.openCrafting(getLayoutPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(CraftingHolder holder, int position) {
        // Skips binding when the layout lacks either text view.
        if (holder.spot == null || holder.note == null) return;

        final GuideEntry e = items.get(position);
        // The name color follows the entry grade, with a separate palette in night mode.
        holder.spot.setTextColor(BossTimerUtil.getTierColor(e.getGrade(), nightMode));
        holder.spot.setText(e.getName());

        // A level of -2 marks the empty-bookmark placeholder and -3 a material group. Work
        // entries show the workshop requirement, and an entry's own type overrides the adapter
        // type.
        holder.note.setText(e.getLevel() == -2 ? context.getString(R.string.bookmark_empty) :
                ((e.getType() != null && e.getType().equals("work")) || (e.getType() == null && type.equals("work")) ?
                        BossTimerUtil.workshopRequirementText(context, e.getLevel()) :
                        (e.getLevel() != -3 ?
                                BossTimerUtil.formatLevel(context, e.getLevel()) : context.getString(R.string.title_materialgroup))));

        if (imageLoader != null) {
            // The icon is drawable "c_<subItemId>", and Glide shows R.drawable.missing if it
            // cannot be loaded. With no image loader the icon is left as is.
            String image_uri = "android.resource://org.melrovel.bdocompanionfree/drawable/c_" + e.getSubItemId();
            RequestBuilder<Drawable> requestBuilder = imageLoader.load(Uri.parse(image_uri));
            requestBuilder.apply(RequestOptions.errorOf(R.drawable.missing));
            requestBuilder.into(holder.icon);
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All rows share one layout, so the default view type is kept.
        return super.getItemViewType(position);
    }

    @Override
    public CraftingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.crafting_row, parent, false);
        return new CraftingHolder(rowView, this);
    }

    /**
     * 0 or any unknown value sorts ascending by key, 1 descending by key, 2 by unit value, and 3
     * by reversed unit value. Only the shown list is sorted, in place.
     */
    public void sortItems(int sortSelection) {
        if (sortSelection == 3) {
            Collections.sort(items, new UnitValueComparator());
            Collections.reverse(items);
        }
        else if (sortSelection == 2) {
            Collections.sort(items, new UnitValueComparator());
        }
        else if (sortSelection == 1) {
            Collections.sort(items, new KeyComparator());
            Collections.reverse(items);
        }
        else {
            Collections.sort(items, new KeyComparator());
        }
        notifyDataSetChanged();
    }

    private class CraftingFilter extends Filter {
        /**
         * Linear scan that is true only for an entry with exactly this name that also has a
         * recipe.
         */
        private boolean hasRecipeNamed(ArrayList<GuideEntry> suggestions, String name) {
            for (int j=0; j < suggestions.size(); j++) {
                if (suggestions.get(j).getName().equals(name) && suggestions.get(j).hasRecipe())
                    return true;
            }
            return false;
        }

        // Query format: "<bookmarks only>;<category>;<search text>"
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            // The limit of 3 lets the search text itself contain ";". Callers must send all three
            // parts, or the [1] and [2] lookups fail.
            String[] subquery = query.toString().split(";", 3);
            FilterResults filterResults = new FilterResults();
            Iterable<GuideEntry> myList;

            // In bookmark mode, only entries whose sub item id appears as a string in the stored
            // set are kept.
            if (subquery[0].equals("true")) {
                myList = new ArrayList<>();
                SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                // The stored set is copied into a new HashSet before use.
                final Set<String> favSet = new HashSet<>(prefs.getStringSet(settingKeys[0], new HashSet<>()));
                if (favSet.isEmpty()) {
                    ((ArrayList<GuideEntry>) myList).add(
                            new GuideEntry(0, context.getString(R.string.bookmark_title_empty), -2, 0, 0, false));
                }
                else {
                    for (GuideEntry e : allItems) {
                        if (favSet.contains(String.valueOf(e.getSubItemId())))
                            ((ArrayList<GuideEntry>) myList).add(e);
                    }
                }
            } else {
                myList = allItems;
            }

            // The list is sized for the worst case in which every entry matches.
            ArrayList<GuideEntry> filteredList = new ArrayList<>(allItems.size());
            for (GuideEntry r : myList) {
                boolean titleMatch = r.getName().toLowerCase().contains(subquery[2].toLowerCase());
                // Cooking and alchemy groups also match when a member's name has the search text.
                if ((type.equals("cook") || type.equals("alch")) && r.getMemberNames() != null) {
                    for (String s : r.getMemberNames())
                        if (s.toLowerCase().contains(subquery[2].toLowerCase()))
                            titleMatch = true;
                }
                // Show-all needs only a title match; material group needs level -3; recipes needs
                // hasRecipe; wearables, furniture, crates and misc compare the category title of
                // the sub item id; any other category must equal the formatted level. For example,
                // the text formatLevel gives for 40 matches level-40 entries.
                if ((subquery[1].equals(context.getString(R.string.show_all))
                        && titleMatch)
                        || (subquery[1].equals(context.getString(R.string.title_materialgroup))
                        && (r.getLevel() == -3 && titleMatch))
                        || (subquery[1].equals(context.getString(R.string.recipes))
                        && (r.hasRecipe() && titleMatch))
                        || (subquery[1].equals(context.getString(R.string.wearables)) && titleMatch
                        ? context.getString(R.string.wearables).equals(BossTimerUtil.getCategoryTitle(context, r.getSubItemId()))
                        : subquery[1].equals(context.getString(R.string.furniture)) && titleMatch
                        ? context.getString(R.string.furniture).equals(BossTimerUtil.getCategoryTitle(context, r.getSubItemId()))
                        : subquery[1].equals(context.getString(R.string.crates)) && titleMatch
                        ? context.getString(R.string.crates).equals(BossTimerUtil.getCategoryTitle(context, r.getSubItemId()))
                        : subquery[1].equals(context.getString(R.string.title_header_misc)) && titleMatch
                        ? context.getString(R.string.title_header_misc).equals(BossTimerUtil.getCategoryTitle(context, r.getSubItemId()))
                        : BossTimerUtil.formatLevel(context, r.getLevel()).equals(subquery[1]) && titleMatch)) {
                    filteredList.add(r);
                }
            }
            // Nothing found locally: search the databases of the other crafting types
            if (filteredList.size() == 0 && !subquery[0].equals("true")) {
                String defDb = BossTimerUtil.getDatabaseFile(App.getInstance().getLanguage());
                ArrayList<String> dbList = new ArrayList<>();
                // cook and alch share the default file, while proc and work use the "proc-" and
                // "des-" files. Both lists are parallel by index, so removing the same index keeps
                // each database paired with its type.
                dbList.add(defDb); dbList.add(defDb); dbList.add("proc-" + defDb); dbList.add("des-" + defDb);
                ArrayList<String> typeList = new ArrayList<>();
                typeList.add("cook"); typeList.add("alch"); typeList.add("proc"); typeList.add("work");

                if (type.equals("cook")) {
                    dbList.remove(0); typeList.remove(0);
                }
                else if (type.equals("alch")) {
                    dbList.remove(1); typeList.remove(1);
                }
                else if (type.equals("proc")) {
                    dbList.remove(2); typeList.remove(2);
                }
                else {
                    dbList.remove(3); typeList.remove(3);
                }

                // An exception anywhere in the loop ends the search, and the entries added so far
                // are kept.
                try {
                    // The SQLCipher native libraries must be loaded before any database is opened.
                    SQLiteDatabase.loadLibs(context);
                    // Returns sub items that are the output of at least one recipe and whose name
                    // contains the text, in name order.
                    final String query_suggestions = "SELECT id, name, grade FROM sub_items " +
                            "WHERE id in (SELECT DISTINCT sub_item_id FROM recipes) AND name LIKE ? ORDER BY name";

                    for (int i = 0; i < dbList.size(); i++) {
                        final DatabaseHelper dbHelper = new DatabaseHelper(context, dbList.get(i));
                        // Each database file is copied into place if needed before it is opened.
                        dbHelper.copyDatabaseIfNeeded();
                        dbHelper.open();

                        Cursor cursor = dbHelper.database.rawQuery(query_suggestions,
                                new String[] { "%" + subquery[2].toLowerCase() + "%" });
                        while (cursor.moveToNext()) {
                            int sub_item_id = cursor.getInt(cursor.getColumnIndex("id"));
                            // Suggestions get level -1 and no recipe. Their id and sub item id
                            // are both the sub item id.
                            filteredList.add(
                                    new GuideEntry(sub_item_id, cursor.getString(cursor.getColumnIndex("name")),
                                            -1, sub_item_id, cursor.getInt(cursor.getColumnIndex("grade")),
                                            false, null, dbList.get(i), typeList.get(i))
                            );
                        }
                        cursor.close();

                        // Joins items to results to find result items, giving each its item id and
                        // level; these entries are marked as having a recipe.
                        final String query_result_search = "SELECT items.item_id, items.level, results.sub_item_id, sub_items.name, sub_items.grade FROM items, results, sub_items " +
                                "WHERE results.item_id = items.item_id AND sub_items.id = results.sub_item_id AND sub_items.name LIKE ?";

                        cursor = dbHelper.database.rawQuery(query_result_search, new String[] {
                                "%" + subquery[2].toLowerCase() + "%"
                        });
                        while (cursor.moveToNext()) {
                            // For cook and alch, a result is skipped when an entry of that name
                            // with a recipe is already collected. For example, two result rows
                            // named N give one entry.
                            if ((typeList.get(i).equals("cook") || typeList.get(i).equals("alch"))
                                    && hasRecipeNamed(filteredList, cursor.getString(cursor.getColumnIndex("name"))))
                                continue;
                            filteredList.add(
                                    new GuideEntry(cursor.getInt(cursor.getColumnIndex("item_id")),
                                            cursor.getString(cursor.getColumnIndex("name")),
                                            cursor.getInt(cursor.getColumnIndex("level")),
                                            cursor.getInt(cursor.getColumnIndex("sub_item_id")),
                                            cursor.getInt(cursor.getColumnIndex("grade")),
                                            true, null, dbList.get(i), typeList.get(i))
                            );
                        }
                        cursor.close();
                        // Each database is closed before the next one is opened.
                        dbHelper.close();
                    }
                } catch (Exception e) {
                }
            }

            filterResults.values = filteredList;
            filterResults.count = filteredList.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Replaces the shown list with the filter's new list, which sortItems then sorts and
            // shows.
            items = (ArrayList<GuideEntry>) filterResults.values;
            final SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // The sort choice is read from its preference key, defaulting to 0 (key ascending).
            sortItems(sharedPreferences.getInt(settingKeys[3], 0));
        }
    }
}
