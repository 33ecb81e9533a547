/*
 * Holds the text view and container of one table cell and writes a CellItem's value into them.
 */
package org.melrovel.bdocompanionfree.enhancement.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import org.melrovel.bdocompanionfree.R;
import org.melrovel.bdocompanionfree.enhancement.model.CellItem;

public class CellViewHolder extends AbstractViewHolder {
    public final TextView text;
    public final LinearLayout container;

    public CellViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.cell_data);
        container = itemView.findViewById(R.id.cell_container);
    }

    public void bind(CellItem cellItem) {
        text.setText(String.valueOf(cellItem.getValue()));
        // Resetting the width lets a recycled cell size itself to its new text. requestLayout
        // makes the change take effect.
        container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        text.requestLayout();
    }
}
