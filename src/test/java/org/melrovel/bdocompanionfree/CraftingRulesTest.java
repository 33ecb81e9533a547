/*
 * Tests the rules behind the crafting screens through direct calls. BossTimerUtil's level labels,
 * preference keys, database file names and workshop categories are checked, together with the
 * name, level and rank comparators. CraftingAdapter's cross-database search is driven by building
 * the adapter by hand and tapping each bound row. The database test switches the language
 * preference and taps the first row of three real lists to read the database each one passes on.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrovel.bdocompanionfree.comparator.ContextOrderComparator;
import org.melrovel.bdocompanionfree.comparator.KeyComparator;
import org.melrovel.bdocompanionfree.comparator.UnitValueComparator;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules the crafting screens rest on (jobs 9 to 11). */
@RunWith(RobolectricTestRunner.class)
public class CraftingRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Level labels: every level 0-99 formats into its rank band and parses back; others are materials.
    @Test
    public void levelsFormatAndParseBack() {
        assertEquals("Beginner 10", BossTimerUtil.formatLevel(context, 10));
        // Level 11 is the first Apprentice level; 80 is Master 30 and 99 is Guru 19, so Guru
        // counts from 81.
        assertEquals("Apprentice 1", BossTimerUtil.formatLevel(context, 11));
        assertEquals("Artisan 10", BossTimerUtil.formatLevel(context, 50));
        assertEquals("Master 30", BossTimerUtil.formatLevel(context, 80));
        assertEquals("Guru 19", BossTimerUtil.formatLevel(context, 99));
        assertEquals("Crafting material", BossTimerUtil.formatLevel(context, 100));
        assertEquals("Crafting material", BossTimerUtil.formatLevel(context, -1));
        // Every level from 0 to 99 must parse back to itself after formatting.
        for (int level = 0; level < 100; level++) {
            assertEquals(level, BossTimerUtil.parseLevel(context, BossTimerUtil.formatLevel(context, level)));
        }
        // A rank word the parser does not know gives 0.
        assertEquals(0, BossTimerUtil.parseLevel(context, "Novice 7"));
        assertEquals("Crafting material", BossTimerUtil.workshopRequirementText(context, -1));
        assertEquals("Workshop level 3 required", BossTimerUtil.workshopRequirementText(context, 3));
        List<String> labels = new ArrayList<>(Arrays.asList("Guru 1", "Beginner 10", "Master 30", "Apprentice 2", "Beginner 3"));
        Collections.sort(labels, new ContextOrderComparator(context));
        // Orders labels by rank and then by number as a value, so Beginner 3 comes before Beginner
        // 10.
        assertEquals(Arrays.asList("Beginner 3", "Beginner 10", "Apprentice 2", "Master 30", "Guru 1"), labels);
    }

    // Stored settings: each crafting type keeps bookmarks, mode, filter and sort under its own keys.
    @Test
    public void preferenceKeysPerType() {
        // Cooking keys have no suffix, alchemy, processing and workshop keys end in 2, 3 and 4,
        // and the filter and sort keys carry the type's name.
        assertArrayEquals(new String[]{"bookmarks", "bookmarkFiltering", "craftingCookingFilterBy", "craftingCookingSortBy"},
                BossTimerUtil.getPreferenceKeys("cook"));
        // A null type gets the cooking keys.
        assertArrayEquals(BossTimerUtil.getPreferenceKeys("cook"), BossTimerUtil.getPreferenceKeys(null));
        assertArrayEquals(new String[]{"bookmarks2", "bookmarkFiltering2", "craftingAlchemyFilterBy", "craftingAlchemySortBy"},
                BossTimerUtil.getPreferenceKeys("alch"));
        assertArrayEquals(new String[]{"bookmarks3", "bookmarkFiltering3", "craftingProcessingFilterBy", "craftingProcessingSortBy"},
                BossTimerUtil.getPreferenceKeys("proc"));
        assertArrayEquals(new String[]{"bookmarks4", "bookmarkFiltering4", "craftingWorkshopFilterBy", "craftingWorkshopSortBy"},
                BossTimerUtil.getPreferenceKeys("work"));
    }

    // Database files: the language picks the file, and processing and workshop lists add their prefix.
    @Test
    public void databaseFilesPerLanguageAndType() {
        // Language codes map to file names that do not always match the code, such as ko to kr.db;
        // an unknown code gets us.db.
        String[][] files = {{"de", "de.db"}, {"fr", "fr.db"}, {"ko", "kr.db"}, {"ja", "jp.db"}, {"es", "es.db"},
                {"pt", "pt.db"}, {"ru", "ru.db"}, {"tr", "tr.db"}, {"th", "th.db"}, {"zh-rCN", "cn.db"},
                {"zh-rTW", "tw.db"}, {"en", "us.db"}, {"xx", "us.db"}};
        for (String[] file : files) {
            assertEquals(file[0], file[1], BossTimerUtil.getDatabaseFile(file[0]));
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_language", "ko").commit();
        // With Korean chosen, processing and workshop lists add their prefixes to the Korean file
        // name.
        String[][] lists = {{"cook", "kr.db"}, {"proc", "proc-kr.db"}, {"work", "des-kr.db"}};
        for (String[] list : lists) {
            CraftingActivity screen = CraftingListTest.list(list[0]);
            CraftingListTest.tapRow(screen, 0);
            assertEquals(list[1], shadowOf(screen).getNextStartedActivity().getStringExtra("dbName"));
        }
    }

    // Workshop categories: inclusive id ranges, checked wearables first, the rest misc.
    @Test
    public void workshopCategoryRanges() {
        // Each list pairs ids on a range edge with their neighbours just outside it. For example
        // 9521 and 9737 are Wearables while 9520 and 9738 are Miscellaneous.
        int[] wearables = {9521, 9737, 10005, 14880, 16105, 16828, 55857, 55862};
        int[] furniture = {2002, 3742, 16910, 25625};
        // Crate ids 55856 and 55863 enclose the wearable ids 55857 to 55862, so those ids read as
        // Wearables.
        int[] crates = {7401, 7629, 55830, 55856, 55863, 56000};
        int[] misc = {2001, 3743, 7400, 7630, 9520, 9738, 10004, 14881, 16104, 16829, 16909, 25626, 55829, 56001};
        String[] titles = {"Wearables", "Furniture", "Crates", "Miscellaneous"};
        int[][] ids = {wearables, furniture, crates, misc};
        for (int i = 0; i < ids.length; i++) {
            for (int id : ids[i]) {
                assertEquals(String.valueOf(id), titles[i], BossTimerUtil.getCategoryTitle(context, id));
            }
        }
    }

    // List sorting: names compare case-sensitively, levels ascending with ties kept in order.
    @Test
    public void comparatorsOrderEntries() {
        List<GuideEntry> entries = new ArrayList<>(Arrays.asList(entry("beer", 5), entry("Salt", -1),
                entry("Ale", 5), entry("Flour", -3)));
        Collections.sort(entries, new KeyComparator());
        // Capitals sort before lowercase, so "beer" comes last.
        assertEquals("[Ale, Flour, Salt, beer]", names(entries));
        Collections.sort(entries, new UnitValueComparator());
        // Collections.sort is stable, so Ale and beer, both at level 5, keep their name order from
        // the previous sort.
        assertEquals("[Flour, Salt, Ale, beer]", names(entries));
    }

    // Cross-database search: only with no local match and not in bookmark mode; skips the list's own
    // type and a cooking/alchemy result already listed; each row opens its own database and type.
    @Test
    public void crossDatabaseSearch() {
        ArrayList<GuideEntry> beer = new ArrayList<>(Collections.singletonList(new GuideEntry(2, "Beer", 1, 1020, 1, true)));
        // The query is "bookmarkMode;filter;text". A local match keeps the adapter's own row,
        // opened with its database x.db.
        assertEquals(Collections.singletonList("Beer|cook|x.db|true"), search("cook", "false;Show all;beer", beer));
        assertEquals(Arrays.asList("Great Strength Elixir|alch|us.db|false", "Great Strength Elixir|alch|us.db|true", "Health Elixir|alch|us.db|true",
                "Strength Elixir|alch|us.db|false", "Strength Elixir|alch|us.db|true"),
                search("cook", "false;Show all;elixir", new ArrayList<>()));
        assertEquals(Collections.singletonList("Beer|cook|us.db|true"), search("alch", "false;Show all;beer", new ArrayList<>()));
        assertEquals(Arrays.asList("Purified Water|cook|us.db|false", "Purified Water|cook|us.db|true",
                "Purified Water|alch|us.db|false"), search("proc", "false;Show all;purified", new ArrayList<>()));
        assertEquals(Arrays.asList("Wooden Chair|work|des-us.db|true", "Wooden Table|work|des-us.db|true"),
                search("proc", "false;Show all;wooden", new ArrayList<>()));
        // Wooden items exist only in workshop, and the workshop list skips its own type.
        assertEquals(Collections.emptyList(), search("work", "false;Show all;wooden", new ArrayList<>()));
        // In bookmark mode there is no fallback.
        assertEquals(Collections.emptyList(), search("cook", "true;Show all;elixir", new ArrayList<>()));
    }

    private List<String> search(String type, String query, ArrayList<GuideEntry> local) {
        // Built with the application context; the null first argument and the "x.db" name set it
        // apart from results taken from other databases.
        CraftingAdapter adapter = new CraftingAdapter(null, context, "x.db", type, local, true);
        adapter.getFilter().filter(query);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The theme wrapper lets the row layout inflate with the app's dark style.
            CraftingAdapter.CraftingHolder holder = adapter.createViewHolder(new FrameLayout(new ContextThemeWrapper(context, R.style.CompanionForBDODark)), 0);
            adapter.bindViewHolder(holder, i);
            holder.itemView.performClick();
            // Each tap starts its page from the application context, so the intent is taken from
            // the application's shadow.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            out.add(holder.spot.getText() + "|" + next.getStringExtra("type") + "|" + next.getStringExtra("dbName")
                    + "|" + next.getBooleanExtra("has_recipe", false));
        }
        return out;
    }

    private static GuideEntry entry(String name, int level) {
        // Only the name and level matter to the comparators; the ids stay 0.
        return new GuideEntry(0, name, level, 0, 0, true);
    }

    private static String names(List<GuideEntry> entries) {
        List<String> out = new ArrayList<>();
        for (GuideEntry entry : entries) {
            out.add(entry.getName());
        }
        // List.toString gives the "[a, b]" form the assertions compare against.
        return out.toString();
    }
}
