// Stand-in for TableView's table interface (com.evrencoskun.tableview.ITableView).
package com.evrencoskun.tableview;

/** What holders are handed as their table; nothing is called on it. */
public interface ITableView {
}
