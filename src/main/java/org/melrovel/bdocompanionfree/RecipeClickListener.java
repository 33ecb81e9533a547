/*
 * Holds a row's values, fixed when the listener is made, and on each tap passes them with the
 * tapped view to the owner's openRecipe.
 */
package org.melrovel.bdocompanionfree;

import android.view.View;

/**
 * Captures one recipe row's values, so tapping the row opens that recipe's detail page.
 */
public final class RecipeClickListener implements View.OnClickListener {
    public final CraftingViewActivity owner;
    public final String type;
    public final int itemId;
    public final String itemName;
    public final int itemLevel;
    public final int subItemId;
    public final int grade;

    public RecipeClickListener(CraftingViewActivity owner, String type, int itemId, String itemName, int itemLevel, int subItemId, int grade) {
        this.owner = owner;
        this.type = type;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemLevel = itemLevel;
        this.subItemId = subItemId;
        this.grade = grade;
    }

    @Override
    public final void onClick(View view) {
        // One instance serves one row: every tap sends the same stored values, and only the view
        // argument comes from the click itself.
        owner.openRecipe(type, itemId, itemName, itemLevel, subItemId, grade, view);
    }
}
