// Stand-in for TableView's sortable item interface (com.evrencoskun.tableview.sort.ISortableModel).
package com.evrencoskun.tableview.sort;

public interface ISortableModel {

    String getId();

    Object getContent();
}
