package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnhancementTest {
    private FailstackCalcActivity calc;

    // Job 12: one tab per table of fs.json; a chosen tab's table shows its headers and cells.
    @Test
    public void chartShowsOneTabPerTable() {
        EnhancementActivity activity = Screens.open(EnhancementActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());
        assertEquals("Armour", tabs.getTabAt(0).getText().toString());
        assertEquals("Green accessories", tabs.getTabAt(5).getText().toString());

        tabs.getTabAt(2).select();
        Screens.settle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        View page = ((TabPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        StringBuilder table = new StringBuilder();
        collect(page.findViewById(R.id.table), table);
        // corner, column headers, then each row header with its cells
        assertTrue(table.toString(), table.toString().startsWith("FS\n+1\n+2\n+3\n+4\n+5\n0\n70%\n45%\n30%\n20%\n10%\n1\n77%\n"));
        assertTrue(table.toString(), table.toString().endsWith("\n10\n-\n90%\n60%\n40%\n20%\n"));
    }

    // Job 13: choose type and level, type stacks, read the result; the level list follows the type.
    @Test
    public void calculatorShowsRateAndStacksToReach() {
        calc = Screens.open(FailstackCalcActivity.class);
        Spinner level = calc.findViewById(R.id.desired_level);
        assertEquals(20, level.getCount());
        select(R.id.stack_type, 4);
        assertEquals(4, level.getCount());
        select(R.id.stack_type, 1);
        assertEquals(20, level.getCount());
        // weapons +10 (position 9) with 12 stacks: walks forward to the table's last row
        assertEquals(result("72.6%", "20", "99%"), run(9, "12"));
        assertTrue(calc.findViewById(R.id.resultContainer).isShown());
        // reopening rebuilds the last result from the saved inputs
        FailstackCalcActivity again = Screens.open(FailstackCalcActivity.class);
        assertEquals(result("72.6%", "20", "99%"), ((TextView) again.findViewById(R.id.resultText)).getText().toString());
    }

    // Rule: the lookup walks forward to the last row before a '-', and back from a '-' to the
    // nearest rate; counts past the table use its last row; levels below the table are certain.
    @Test
    public void lookupWalksForwardAndBack() {
        calc = Screens.open(FailstackCalcActivity.class);
        select(R.id.stack_type, 1);
        assertEquals(result("95%", "9", "95%"), run(7, "12"));
        assertEquals(result("99%", "20", "99%"), run(9, "50"));
        assertEquals(result("100%", "1", "100%"), run(6, "3"));
        select(R.id.stack_type, 0);
        assertEquals(result("60%", "6", "96%"), run(5, "0"));
        select(R.id.stack_type, 2);
        // blank stacks count as 0: row "0", forward to "4" before the '-' of "5"
        assertEquals(result("70%", "4", "98%"), run(0, " "));
        select(R.id.stack_type, 4);
        assertEquals(result("96%", "6", "96%"), run(0, "10"));
        // spaces around the count are dropped; a count past int range leaves the result as it was
        assertEquals(result("78%", "6", "96%"), run(0, " 3 "));
        assertEquals(result("78%", "6", "96%"), run(0, "12345678901"));
    }

    private void select(int spinner, int position) {
        ((Spinner) calc.findViewById(spinner)).setSelection(position);
        Screens.settle();
    }

    private String run(int levelPosition, String stacks) {
        select(R.id.desired_level, levelPosition);
        ((EditText) calc.findViewById(R.id.current_stacks)).setText(stacks);
        calc.findViewById(R.id.submit).performClick();
        return ((TextView) calc.findViewById(R.id.resultText)).getText().toString();
    }

    private static String result(String rate, String stacks, String reached) {
        return "Chance with your stacks: " + rate + "\nRecommended stacks: " + stacks + " (" + reached + ")";
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
