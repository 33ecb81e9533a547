/*
 * Checks the crafting material group screen: its three-column grid of group titles, narrowing
 * through the search helper of the crafting list test, and the dialog that a tapped group opens.
 * titles() reads every adapter position by binding fresh holders, and members() reads the rows of
 * that dialog. The repeated taps check that a tap while the dialog is open reuses it and that a
 * tap after dismissing opens a new one.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Job 11: the material group grid, its search and the members dialog. */
@RunWith(RobolectricTestRunner.class)
public class MaterialGroupTest {

    private static List<String> titles(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // A new holder is made for each position with view type 0, so rows outside the
            // laid-out area are read too; the cast expects every row to use MaterialGroupHolder.
            RecyclerView.ViewHolder holder = grid.getAdapter().createViewHolder(grid, 0);
            grid.getAdapter().bindViewHolder(holder, i);
            out.add(((MaterialGroupAdapter.MaterialGroupHolder) holder).title.getText().toString());
        }
        return out;
    }

    private static List<String> members(Dialog dialog) {
        LinearLayout holder = dialog.findViewById(R.id.holder);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            // Each member row is a view group whose second child holds the member's name.
            out.add(((TextView) ((ViewGroup) holder.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return out;
    }

    // Job 11: groups with members show in a three-column grid; search narrows; a tap lists the members once.
    @Test
    public void gridSearchAndMembersDialog() {
        CraftingMaterialgroupActivity screen = Screens.open(CraftingMaterialgroupActivity.class);
        assertEquals("Material Group", screen.getTitle().toString());
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Flour", "Meat", "Sap"), titles(grid));

        CraftingListTest.search(screen, "zzz");
        assertEquals(Collections.emptyList(), titles(grid));
        // Matching ignores case: "ME" keeps only Meat, and "zzz" above leaves the grid empty.
        CraftingListTest.search(screen, "ME");
        assertEquals(Collections.singletonList("Meat"), titles(grid));

        // After the filter, adapter position 0 is the Meat group.
        MaterialGroupAdapter.MaterialGroupHolder row = (MaterialGroupAdapter.MaterialGroupHolder) grid.findViewHolderForAdapterPosition(0);
        row.groupLayout.performClick();
        Screens.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Meat", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(Arrays.asList("Chicken Meat", "Pork"), members(dialog));

        row.groupLayout.performClick();
        Screens.settle();
        // A tap while the dialog is open shows no second dialog; only after dismiss() does the
        // next tap create a new one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        dialog.dismiss();
        Screens.settle();
        row.groupLayout.performClick();
        Screens.settle();
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
    }
}
