// Stand-in for TableView's sortable column header holder
// (com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractSorterViewHolder): the table does
// not sort, so it is a plain holder.
package com.evrencoskun.tableview.adapter.recyclerview.holder;

import android.view.View;

public abstract class AbstractSorterViewHolder extends AbstractViewHolder {

    public AbstractSorterViewHolder(View itemView) {
        super(itemView);
    }
}
