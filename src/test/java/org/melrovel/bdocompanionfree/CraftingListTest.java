/*
 * Tests CraftingActivity for the four types cook, alch, proc and work: titles, filter options,
 * filtering, sorting, search, bookmark mode and the fallback to other types' databases. The static
 * helpers list, rows, search, select and tapRow are shared with the other crafting test classes.
 * The spinner choices and the bookmark flag are stored in the "settings" preferences, so a newly
 * opened list starts from what an earlier one saved; the tests read those values directly.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 9: the four crafting lists with their filter, sort, search, bookmark mode and cross search. */
@RunWith(RobolectricTestRunner.class)
public class CraftingListTest {

    static CraftingActivity list(String type) {
        // The type extra chooses the list's database, title and filter options.
        return Screens.open(CraftingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CraftingActivity.class).putExtra("type", type));
    }

    /** Every row the list holds as "name|note", bound the way the list binds its visible rows. */
    static List<String> rows(Activity activity) {
        RecyclerView view = activity.findViewById(R.id.recyclerView);
        RecyclerView.Adapter adapter = view.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so rows outside the visible
            // area are read as well; all rows use view type 0.
            CraftingAdapter.CraftingHolder holder = (CraftingAdapter.CraftingHolder) adapter.createViewHolder(view, 0);
            adapter.bindViewHolder(holder, i);
            // The name is taken from spot and the level or category note from note.
            out.add(holder.spot.getText() + "|" + holder.note.getText());
        }
        return out;
    }

    static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.searchInput)).setText(text);
        // Settles after the text change so that the filter's results are delivered before rows are
        // read.
        Screens.settle();
    }

    static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        Screens.settle();
    }

    static void tapRow(Activity activity, int position) {
        RecyclerView view = activity.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition only returns rows that are laid out, so the position
        // must be on screen.
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<String> options(Activity activity) {
        Spinner spinner = activity.findViewById(R.id.filter);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // The spinner's adapter holds plain strings, one for each option.
            out.add((String) spinner.getAdapter().getItem(i));
        }
        return out;
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
    }

    // Job 9: each type reads its own database and gets its own title, notes and filter options.
    @Test
    public void eachTypeListsItsOwnDatabase() {
        CraftingActivity cook = list("cook");
        assertEquals("Cooking", cook.getTitle().toString());
        List<String> rows = rows(cook);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Beer|Beginner 1", "Salt|Crafting material", "Flour|Material Group")));
        // Neither alchemy rows nor processing rows appear in the cooking list.
        assertFalse(rows.toString(), rows.contains("Health Elixir|Beginner 5") || rows.toString().contains("Seafood"));
        // Three fixed options come first, followed by the level labels found in cooking.
        assertEquals(Arrays.asList("Show all", "Recipes", "Crafting material", "Material Group",
                "Beginner 1", "Beginner 3", "Apprentice 2", "Apprentice 5", "Skilled 4"), options(cook));

        CraftingActivity alch = list("alch");
        assertEquals("Alchemy", alch.getTitle().toString());
        rows = rows(alch);
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Health Elixir|Beginner 5", "Sap|Material Group")));
        assertFalse(rows.toString(), rows.contains("Beer|Beginner 1"));

        CraftingActivity proc = list("proc");
        assertEquals("Processing", proc.getTitle().toString());
        assertTrue(rows(proc).contains("Plywood|Apprentice 1"));
        assertEquals(Arrays.asList("Show all", "Recipes", "Crafting material",
                "Beginner 1", "Beginner 2", "Apprentice 1", "Skilled 2", "Artisan 5"), options(proc));

        CraftingActivity work = list("work");
        assertEquals("Workshop", work.getTitle().toString());
        assertTrue(rows(work).containsAll(Arrays.asList("Wooden Chair|Workshop level 1 required", "Linen|Crafting material")));
        // Workshop options end in item categories instead of levels.
        assertEquals(Arrays.asList("Show all", "Recipes", "Crafting material",
                "Wearables", "Furniture", "Crates", "Miscellaneous"), options(work));
    }

    // Job 9: the filter spinner narrows the list (levels, groups, workshop categories) and is restored.
    @Test
    public void filterNarrowsTheListAndIsRestored() {
        CraftingActivity cook = list("cook");
        select(cook, R.id.filter, 1);
        // "Recipes" keeps only rows with a skill level, in name order.
        assertEquals(Arrays.asList("Beer|Beginner 1", "Bread|Apprentice 5", "Dough|Beginner 3", "Meat Stew|Skilled 4",
                "Milk Tea|Apprentice 2", "Special Bread|Apprentice 5"), rows(cook));
        // Position 7 in the cook options is "Apprentice 5".
        select(cook, R.id.filter, 7);
        assertEquals(Arrays.asList("Bread|Apprentice 5", "Special Bread|Apprentice 5"), rows(cook));
        select(cook, R.id.filter, 3);
        assertEquals(Arrays.asList("Flour|Material Group", "Meat|Material Group", "Sap|Material Group"), rows(cook));
        // The chosen position is saved under the cooking filter key.
        assertEquals(3, settings().getInt("craftingCookingFilterBy", 0));

        CraftingActivity again = list("cook");
        assertEquals(3, ((Spinner) again.findViewById(R.id.filter)).getSelectedItemPosition());
        // A new cook screen starts at the saved position and shows the same rows.
        assertEquals(rows(cook), rows(again));

        CraftingActivity work = list("work");
        // Positions 3 to 6 are Wearables, Furniture, Crates and Miscellaneous. Miscellaneous takes
        // materials together with the one recipe outside the other ranges.
        select(work, R.id.filter, 3);
        assertEquals(Collections.singletonList("Work Clothes|Workshop level 2 required"), rows(work));
        select(work, R.id.filter, 4);
        assertEquals(Arrays.asList("Wooden Chair|Workshop level 1 required", "Wooden Table|Workshop level 3 required"), rows(work));
        select(work, R.id.filter, 5);
        assertEquals(Collections.singletonList("Timber Crate|Workshop level 1 required"), rows(work));
        select(work, R.id.filter, 6);
        assertEquals(Arrays.asList("Leather|Crafting material", "Linen|Crafting material", "Plank|Crafting material",
                "Steel|Crafting material", "Steel Nails|Crafting material", "Steel Nails|Workshop level 2 required"), rows(work));
    }

    // Job 9: the sort spinner orders by name or level, is stored, and still applies after a search.
    @Test
    public void sortOrdersTheListAndSurvivesSearch() {
        CraftingActivity cook = list("cook");
        assertEquals("Beer|Beginner 1", rows(cook).get(0));
        select(cook, R.id.sort, 1);
        // Sort 1 puts Wheat Flour first, reversing the default name order that starts with Beer.
        assertEquals("Wheat Flour|Crafting material", rows(cook).get(0));
        select(cook, R.id.sort, 2);
        List<String> rows = rows(cook);
        // Sort 2 is by level ascending, so material groups come first and the highest level,
        // Skilled 4, comes last.
        assertTrue(rows.get(0), rows.get(0).endsWith("|Material Group"));
        assertEquals("Meat Stew|Skilled 4", rows.get(rows.size() - 1));
        select(cook, R.id.sort, 3);
        // Sort 3 reverses that, so Meat Stew heads the list.
        assertEquals("Meat Stew|Skilled 4", rows(cook).get(0));
        assertEquals(3, settings().getInt("craftingCookingSortBy", 0));
        search(cook, "milk");
        // The saved sort still applies to search results: Apprentice 2 comes before the material.
        assertEquals(Arrays.asList("Milk Tea|Apprentice 2", "Milk|Crafting material"), rows(cook));
    }

    // Job 9: search ignores case and finds a material group by a member's name.
    @Test
    public void searchMatchesNamesAndGroupMembers() {
        CraftingActivity cook = list("cook");
        search(cook, "SALT");
        // Search ignores case.
        assertEquals(Collections.singletonList("Salt|Crafting material"), rows(cook));
        search(cook, "pork");
        // "pork" matches no name but finds the Meat group through one of its members.
        assertEquals(Collections.singletonList("Meat|Material Group"), rows(cook));
    }

    // Job 9: bookmark mode shows only bookmarked rows (or a placeholder), toggles and is stored.
    @Test
    public void bookmarkModeShowsOnlyBookmarks() {
        CraftingActivity cook = list("cook");
        View off = cook.findViewById(R.id.action_bookmarkmode_off);
        View on = cook.findViewById(R.id.action_bookmarkmode_on);
        // At first only the "off" control is shown, since bookmark mode starts off.
        assertEquals(View.GONE, on.getVisibility());
        off.performClick();
        Screens.settle();
        assertEquals(View.GONE, off.getVisibility());
        assertEquals(View.VISIBLE, on.getVisibility());
        assertTrue(settings().getBoolean("bookmarkFiltering", false));
        // With no bookmarks, a single placeholder row is shown.
        assertEquals(Collections.singletonList("No bookmarks|Open a recipe and tap its bookmark to list it here."), rows(cook));
        tapRow(cook, 0);
        // Tapping the placeholder starts nothing.
        assertNull(shadowOf(cook).getNextStartedActivity());

        settings().edit().putStringSet("bookmarks", Collections.singleton("1010")).commit();
        CraftingActivity marked = list("cook");
        assertEquals(View.VISIBLE, marked.findViewById(R.id.action_bookmarkmode_on).getVisibility());
        // The stored id 1010 matches both Dough rows, the material and the recipe.
        assertEquals(Arrays.asList("Dough|Crafting material", "Dough|Beginner 3"), rows(marked));
        search(marked, "elixir");
        // In bookmark mode a search with no hits stays empty and does not fall back to other
        // databases.
        assertEquals(Collections.emptyList(), rows(marked));
        search(marked, "");
        marked.findViewById(R.id.action_bookmarkmode_on).performClick();
        Screens.settle();
        assertFalse(settings().getBoolean("bookmarkFiltering", true));
        // Leaving the mode brings back all 16 cooking rows.
        assertEquals(16, rows(marked).size());
    }

    // Job 9: a search with no local match lists the other types' databases, each row opening its own.
    @Test
    public void searchFallsBackToTheOtherDatabases() throws Exception {
        CraftingActivity cook = list("cook");
        search(cook, "steel");
        // No cooking row contains "steel", so processing and workshop rows are listed instead.
        assertEquals(Arrays.asList("Steel|Crafting material", "Steel|Skilled 2", "Steel|Crafting material",
                "Steel Nails|Crafting material", "Steel Nails|Workshop level 2 required", "Tempered Steel|Artisan 5"), rows(cook));
        search(cook, "tempered");
        tapRow(cook, 0);
        Intent next = shadowOf(cook).peekNextStartedActivity();
        // The row opens the processing database with the proc type, not the list's own database
        // and type.
        assertEquals("proc-us.db", next.getStringExtra("dbName"));
        assertEquals("proc", next.getStringExtra("type"));
        Activity detail = Screens.follow(cook);
        assertEquals("Processing", detail.getTitle().toString());
        String texts = Screens.texts(detail);
        assertTrue(texts, texts.contains("Steel x 2") && texts.contains("Coal x 5"));
    }
}
