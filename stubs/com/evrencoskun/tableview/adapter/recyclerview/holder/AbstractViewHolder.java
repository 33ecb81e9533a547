// Stand-in for TableView's view holder base
// (com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder): holds one part's view.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

public abstract class AbstractViewHolder {

    public final View itemView;

    public AbstractViewHolder(View itemView) {
        this.itemView = itemView;
    }
}
