package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorseTest {
    private Activity screen;

    // Job 15: the horse chart lists the horses and the search narrows it to a tier.
    @Test
    public void chartSearchesByTier() {
        screen = Screens.open(HorseListActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals(80, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(screen).contains("T1A\nR: 1\nB: 0\nW: 0\n103.0\n103.0\n"));

        String shown = search("tier 8");
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(shown, shown.contains("Horse\nSkills (red / black / white)\nT8A\nR: 0\nB: 3\nW: 6\n"));
        assertFalse(shown, shown.contains("T1A"));
    }

    // Rule: search terms are split on spaces and '%', match the name (lowercased) or either
    // value; an empty search shows all again.
    @Test
    public void filterTerms() {
        screen = Screens.open(HorseListActivity.class);
        RecyclerView.Adapter<?> list = ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
        search("t8 t7");
        assertEquals(1 + 5 + 9, list.getItemCount());
        search("t8%tier 7");
        assertEquals(1 + 5 + 9, list.getItemCount());
        String shown = search("136.0");
        assertEquals(3, list.getItemCount());
        assertTrue(shown, shown.contains("T8C") && shown.contains("T8E"));
        search("T8");
        assertEquals(1, list.getItemCount());
        search("");
        assertEquals(80, list.getItemCount());
    }

    // Job 16: pick both parents' tier, level and horse; the result shows the offspring ratio and
    // the horses the parents' skills allow.
    @Test
    public void breedingShowsRatioAndOffspring() {
        screen = Screens.open(HorseCalculator.class);
        select(R.id.horseMaleTier, 7);
        select(R.id.horseMaleLevel, 29);
        select(R.id.horseFemaleTier, 7);
        select(R.id.horseFemaleLevel, 29);
        select(R.id.horse_male_type, 0);
        select(R.id.horse_female_type, 4);
        screen.findViewById(R.id.horseSubmit).performClick();
        Screens.settle();
        assertEquals("Male T8 (level 30) + female T8 (level 30):\n7M (28%) 7F (33%) 8M (28%) 8F (11%)", text(R.id.resultText));
        String gallery = Screens.texts(screen);
        // T8A (0/3/6) + T8E (0/0/8): T7B (white 7) fits, T7A (red 7) does not
        assertTrue(gallery, gallery.contains("T7B\n") && gallery.contains("T8E\n"));
        assertFalse(gallery, gallery.contains("T7A\n") || gallery.contains("T7C\n"));
    }

    // Rule: the ratio buckets are half-open; the multiplier bar recalculates at once.
    @Test
    public void breedingBucketsAndMultiplier() {
        screen = Screens.open(HorseCalculator.class);
        screen.findViewById(R.id.horseSubmit).performClick();
        assertEquals("Male T1 (level 1) + female T1 (level 1):\n1F (33%) 2M (67%)", text(R.id.resultText));
        ((SeekBar) screen.findViewById(R.id.horseMultiplier)).setProgress(20);
        assertEquals("Breeding multiplier: 20", text(R.id.horseBreedingRate));
        assertTrue(text(R.id.resultText), text(R.id.resultText).endsWith("\n2M (45%) 2F (55%)"));
    }

    // Job 17: tier, then horse, then inputs; the result shows experience and riding time.
    @Test
    public void levelingShowsExperienceAndTime() {
        screen = Screens.open(HorseCalculatorLeveling.class);
        select(R.id.horseDesiredLevel, 28);
        ((EditText) screen.findViewById(R.id.horseExperience)).setText("100000");
        screen.findViewById(R.id.horseSubmit).performClick();
        assertEquals(leveling("1563500", "1463500", "15.573"), text(R.id.resultText));

        select(R.id.horseTier, 8);
        assertEquals(3, ((Spinner) screen.findViewById(R.id.horseType)).getCount());
        select(R.id.horseType, 2);
        select(R.id.horseLevel, 28);
        screen.findViewById(R.id.horseSubmit).performClick();
        // T9C at rate 4.23: 1201355 - 100000 left at 491 x 4.23 x 60 per hour
        assertEquals(leveling("1201355", "1101355", "8.838"), text(R.id.resultText));
    }

    // Rule: bonuses add fractions of the base training rate; a blank experience counts as 0 and a
    // decimal one shows the generic error.
    @Test
    public void levelingBonusesAndInputs() {
        screen = Screens.open(HorseCalculatorLeveling.class);
        select(R.id.horseDesiredLevel, 28);
        select(R.id.charSpecialClothing, 1);
        select(R.id.charValuePack, 1);
        select(R.id.charClothing, 6);
        ((EditText) screen.findViewById(R.id.horseExperience)).setText("100000");
        screen.findViewById(R.id.horseSubmit).performClick();
        // 491 x (1 + 0.2 + 0.1 + 0.4) = 834.7 per ride
        assertEquals(leveling("1563500", "1463500", "9.161"), text(R.id.resultText));
        select(R.id.charTrainingLevel, 98);
        select(R.id.charValuePack, 0);
        select(R.id.charSpecialClothing, 0);
        select(R.id.charClothing, 0);
        ((EditText) screen.findViewById(R.id.horseExperience)).setText("");
        screen.findViewById(R.id.horseSubmit).performClick();
        // training above the table uses its last rate, 563.8
        assertEquals(leveling("1563500", "1563500", "14.489"), text(R.id.resultText));
        ((EditText) screen.findViewById(R.id.horseExperience)).setText("1.5");
        screen.findViewById(R.id.horseSubmit).performClick();
        assertEquals("Something went wrong.", text(R.id.resultText));
    }

    private String search(String terms) {
        ((EditText) screen.findViewById(R.id.horseSearch)).setText(terms);
        Screens.settle();
        return Screens.texts(screen);
    }

    private void select(int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        Screens.settle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String leveling(String levels, String left, String hours) {
        return "Experience for the levels: " + levels + "\nExperience left: " + left + "\nRiding time: " + hours + " hours";
    }
}
