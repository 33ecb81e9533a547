/*
 * Tests the crafting detail screen, opened either through a cook list row or directly with the
 * extras a row sends. The helpers walk the view tree under linear_layout to collect text views,
 * edit fields and buttons in layout order, and to tap the nearest ancestor that listens for taps.
 * The tests cover the amount calculator in both modes, navigation from ingredient and "used in"
 * rows, the page for a material group, and the bookmark, report and close actions. The page for a
 * workshop recipe is also checked. List handling comes from CraftingListTest's static helpers, and
 * starting screens goes through Screens.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 10: the crafting detail page opened from a list row. */
@RunWith(RobolectricTestRunner.class)
public class CraftingDetailTest {

    /** Opens a cook recipe's page with the extras a list row sends. */
    private static CraftingViewActivity recipe(int itemId, String name, int level, int subItemId) {
        // Fixes the database to us.db, the type to cook, the grade to 1 and has_recipe to true, so
        // only the item fields vary between calls.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CraftingViewActivity.class)
                .putExtra("dbName", "us.db").putExtra("type", "cook").putExtra("item_id", itemId)
                .putExtra("item_name", name).putExtra("item_level", level).putExtra("sub_item_id", subItemId)
                .putExtra("grade", 1).putExtra("has_recipe", true);
        return Screens.open(CraftingViewActivity.class, intent);
    }

    /**
     * Depth-first with each parent before its children, so the result follows on-screen order. The
     * calculator test relies on this order: the first three fields are ingredients and the fourth
     * is the crafted count.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private static TextView text(Activity activity, String start) {
        // Returns the first text view whose text starts with the prefix, so a label such as "Salt
        // x 1" can be found without knowing its full text.
        for (TextView view : views(activity.findViewById(R.id.linear_layout), TextView.class, new ArrayList<>())) {
            if (view.getText().toString().startsWith(start)) {
                return view;
            }
        }
        // The failure message lists every text on the page, to show what was there instead.
        throw new AssertionError(start + " not in " + Screens.texts(activity));
    }

    /** Taps the view, or the nearest enclosing view that listens for taps. */
    private static void tap(View view) {
        // Labels inside a row often have no listener of their own, so the climb reaches the row
        // that handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static List<String> inputs(List<EditText> fields, boolean hints) {
        List<String> out = new ArrayList<>();
        for (EditText field : fields) {
            // Hints hold the per-craft amounts; text holds what was typed or computed.
            out.add((hints ? field.getHint() : field.getText()).toString());
        }
        return out;
    }

    // Job 10: a list row opens its recipe with ingredients, results and a working amount calculator.
    @Test
    public void recipeShowsIngredientsResultsAndCalculator() throws Exception {
        CraftingActivity list = CraftingListTest.list("cook");
        // The first cook row in the default name order is Beer.
        CraftingListTest.tapRow(list, 0);
        Activity beer = Screens.follow(list);
        assertEquals("Beer", ((TextView) beer.findViewById(R.id.crafting_name)).getText().toString());
        assertEquals("Level required: Beginner 1", ((TextView) beer.findViewById(R.id.crafting_description)).getText().toString());
        String texts = Screens.texts(beer);
        assertTrue(texts, texts.contains("Mineral Water x 6\n\nSugar x 1\n\nWheat Flour x 5\n"));
        assertTrue(texts, texts.contains("Results\nBeer\nDescription"));

        List<EditText> fields = views(beer.findViewById(R.id.linear_layout), EditText.class, new ArrayList<>());
        List<Button> buttons = views(beer.findViewById(R.id.linear_layout), Button.class, new ArrayList<>());
        List<EditText> ingredients = fields.subList(0, 3);
        EditText crafted = fields.get(3);
        // Before any input, each ingredient hint equals its per-craft amount from the lines "x 6",
        // "x 1" and "x 5".
        assertEquals(Arrays.asList("6", "1", "5"), inputs(ingredients, true));
        crafted.setText("4");
        buttons.get(1).performClick();
        // The second button multiplies by the crafted count: 6*4 = 24, 1*4 = 4 and 5*4 = 20.
        assertEquals(Arrays.asList("24", "4", "20"), inputs(ingredients, false));

        // The first button switches mode and its label then names the other mode. In ingredient
        // mode the crafted field is reset to 0 and locked, and the ingredient fields become
        // editable.
        buttons.get(0).performClick();
        assertEquals("By ingredient", buttons.get(0).getText().toString());
        assertEquals("0", crafted.getText().toString());
        assertFalse(crafted.isEnabled());
        assertTrue(ingredients.get(0).isEnabled());
        ingredients.get(0).setText("13");
        ingredients.get(1).setText("3");
        buttons.get(1).performClick();
        // Two crafts: 13/6 rounds down to 2 and 3/1 is 3, so the smaller value, 2, wins. The blank
        // third field is left empty and its hint becomes 2*5 = 10.
        assertEquals("2", crafted.getText().toString());
        assertEquals(Arrays.asList("13", "3", ""), inputs(ingredients, false));
        assertEquals("10", ingredients.get(2).getHint().toString());

        buttons.get(0).performClick();
        assertEquals("By quantity", buttons.get(0).getText().toString());
        // Switching back restores the per-craft amounts and a crafted count of 1.
        assertEquals(Arrays.asList("6", "1", "5"), inputs(ingredients, false));
        assertEquals("1", crafted.getText().toString());
    }

    // Job 10: ingredient rows open the sub-recipe, the material's page, or the group's members.
    @Test
    public void ingredientsOpenSubRecipesMaterialsAndGroups() throws Exception {
        CraftingViewActivity bread = recipe(4, "Bread", 15, 1022);
        // A dough row is a sub-recipe, so tapping it starts another detail page; the started
        // intent is taken and checked without being followed.
        text(bread, "Dough x 2").performClick();
        Intent dough = shadowOf(bread).getNextStartedActivity();
        assertEquals(1, dough.getIntExtra("item_id", 0));
        assertEquals(1010, dough.getIntExtra("sub_item_id", 0));
        assertEquals(3, dough.getIntExtra("item_level", 0));
        assertTrue(dough.getBooleanExtra("has_recipe", false));

        text(bread, "Salt x 1").performClick();
        // Salt has no recipe, so its page is a material page that lists the recipes using it, with
        // their levels.
        Activity salt = Screens.follow(bread);
        assertEquals("Crafting material", ((TextView) salt.findViewById(R.id.crafting_description)).getText().toString());
        String texts = Screens.texts(salt);
        assertTrue(texts, texts.contains("Used in\nBread\nApprentice 5\nMeat Stew\nSkilled 4\nDescription"));

        // RecipeClickListener: a "used in" row opens that recipe
        tap(text(salt, "Bread"));
        // The intent is peeked, not taken, so Screens.follow can still start it afterwards.
        Intent next = shadowOf(salt).peekNextStartedActivity();
        assertEquals(4, next.getIntExtra("item_id", 0));
        assertEquals(1022, next.getIntExtra("sub_item_id", 0));
        assertEquals("us.db", next.getStringExtra("dbName"));
        Activity again = Screens.follow(salt);
        assertEquals("Level required: Apprentice 5", ((TextView) again.findViewById(R.id.crafting_description)).getText().toString());

        CraftingViewActivity doughPage = recipe(1, "Dough", 3, 1010);
        text(doughPage, "Flour x 2").performClick();
        // The member list appears in a dialog, so pending work is settled before reading the
        // latest dialog.
        Screens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // A group row does not navigate; it lists the group's members, each on its own line.
        assertEquals("Any of these can be used:\nWheat Flour\nBarley Flour\nPotato Flour\n", message.getText().toString());
    }

    // Job 10: a material group row lists the recipes that take the group, and no description.
    @Test
    public void groupPageListsRecipesUsingTheGroup() throws Exception {
        CraftingActivity list = CraftingListTest.list("cook");
        CraftingListTest.search(list, "flour");
        // The search puts the group row itself first in the list.
        assertEquals("Flour|Material Group", CraftingListTest.rows(list).get(0));
        CraftingListTest.tapRow(list, 0);
        Activity flour = Screens.follow(list);
        assertEquals("Material Group", ((TextView) flour.findViewById(R.id.crafting_description)).getText().toString());
        String texts = Screens.texts(flour);
        assertTrue(texts, texts.contains("Used in\nDough\nBeginner 3"));
        assertFalse(texts, texts.contains("Description"));
    }

    // Job 10: bookmark toggles and feeds the list's bookmark mode; report mails; close returns to the list.
    @Test
    public void bookmarkReportAndClose() {
        CraftingViewActivity beer = recipe(2, "Beer", 1, 1020);
        ImageView bookmark = beer.findViewById(R.id.crafting_bookmark);
        // The icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_bookmark_off, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();
        assertEquals(R.drawable.ic_bookmark_on, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        SharedPreferences settings = beer.getSharedPreferences("settings", 0);
        // The bookmark is stored under the recipe's sub_item_id as a string in the "bookmarks"
        // set.
        assertEquals(Collections.singleton("1020"), settings.getStringSet("bookmarks", null));
        settings.edit().putBoolean("bookmarkFiltering", true).commit();
        // With the filtering flag set, a freshly opened cook list shows only the bookmarked Beer.
        assertEquals(Collections.singletonList("Beer|Beginner 1"), CraftingListTest.rows(CraftingListTest.list("cook")));
        bookmark.performClick();
        // Tapping again leaves an empty set in place rather than removing the key.
        assertEquals(Collections.emptySet(), settings.getStringSet("bookmarks", null));

        beer.findViewById(R.id.report_error).performClick();
        Intent chooser = shadowOf(beer).getNextStartedActivity();
        // The mail intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject ends with the item id and sub-item id joined by "~".
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("[DB 2~1020]"));

        beer.findViewById(R.id.crafting_close).performClick();
        Intent close = shadowOf(beer).getNextStartedActivity();
        assertEquals(CraftingActivity.class.getName(), close.getComponent().getClassName());
        assertEquals("cook", close.getStringExtra("type"));
        // Closing starts the cook list with CLEAR_TOP and finishes this page, so the list is
        // reused rather than stacked.
        assertTrue((close.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(beer.isFinishing());

        CraftingViewActivity up = recipe(2, "Beer", 1, 1020);
        // The toolbar's up item alone also finishes the page.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    // Job 10: workshop recipes state the workshop level instead of a skill level.
    @Test
    public void workshopRecipeShowsWorkshopLevel() throws Exception {
        CraftingActivity list = CraftingListTest.list("work");
        CraftingListTest.search(list, "chair");
        CraftingListTest.tapRow(list, 0);
        Activity chair = Screens.follow(list);
        assertEquals("Workshop", chair.getTitle().toString());
        // The description states the workshop level in place of a skill rank.
        assertEquals("Workshop level 1 required", ((TextView) chair.findViewById(R.id.crafting_description)).getText().toString());
        assertTrue(Screens.texts(chair).contains("Plank x 6"));
    }
}
