/*
 * Holds a column header's text view and container, built on the library's sorter holder, and
 * writes a HeaderCellItem's value into them.
 */
package org.melrovel.bdocompanionfree.enhancement.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrencoskun.tableview.ITableView;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractSorterViewHolder;

import org.melrovel.bdocompanionfree.R;
import org.melrovel.bdocompanionfree.enhancement.model.HeaderCellItem;

public class ColumnHeaderViewHolder extends AbstractSorterViewHolder {
    public final TextView text;
    public final LinearLayout container;

    public ColumnHeaderViewHolder(View itemView, ITableView iTableView) {
        super(itemView);
        text = itemView.findViewById(R.id.column_header_textView);
        container = itemView.findViewById(R.id.column_header_container);
    }

    public void bind(HeaderCellItem headerCellItem) {
        text.setText(String.valueOf(headerCellItem.getValue()));
        // The width is reset to WRAP_CONTENT so a reused header fits its new label. requestLayout
        // then applies it.
        container.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        text.requestLayout();
    }
}
