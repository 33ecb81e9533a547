// Stand-in for TableView's filterable item interface (com.evrencoskun.tableview.filter.IFilterableModel).
package com.evrencoskun.tableview.filter;

public interface IFilterableModel {

    String getFilterableKeyword();
}
