/*
 * Holds the single TextView of a row header. The adapter sets its text directly when binding.
 */
package org.melrovel.bdocompanionfree.enhancement.holder;

import android.view.View;
import android.widget.TextView;

import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import org.melrovel.bdocompanionfree.R;

public class RowHeaderViewHolder extends AbstractViewHolder {
    public final TextView text;
    public RowHeaderViewHolder(View itemView) {
        super(itemView);
        text = itemView.findViewById(R.id.row_header_textview);
    }
}
