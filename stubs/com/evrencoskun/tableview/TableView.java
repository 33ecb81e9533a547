// Stand-in for TableView's table widget (com.evrencoskun.tableview.TableView): a small table that
// scrolls both ways, its parts made and bound through the adapter's own methods.
package com.evrencoskun.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import java.util.List;

/**
 * A vertical scroll holding a horizontal one holding a TableLayout, which lines the columns up.
 * The first row is the corner and the column headers; each further row is a row header and its
 * cells.
 */
public class TableView extends ScrollView implements ITableView {

    private final TableLayout table;
    private AbstractTableAdapter<?, ?, ?> adapter;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        table = new TableLayout(context);
        HorizontalScrollView horizontal = new HorizontalScrollView(context);
        horizontal.addView(table);
        addView(horizontal);
    }

    public void setAdapter(AbstractTableAdapter<?, ?, ?> tableAdapter) {
        adapter = tableAdapter;
        adapter.setTableView(this);
    }

    /** Called by the adapter when its items are set: rebuilds every row. */
    public void showItems(List<?> columnHeaders, List<?> rowHeaders, List<? extends List<?>> cells) {
        table.removeAllViews();

        TableRow headerRow = new TableRow(getContext());
        headerRow.addView(adapter.onCreateCornerView());
        for (int column = 0; column < columnHeaders.size(); column++) {
            AbstractViewHolder holder = adapter.onCreateColumnHeaderViewHolder(headerRow,
                    adapter.getColumnHeaderItemViewType(column));
            adapter.onBindColumnHeaderViewHolder(holder, columnHeaders.get(column), column);
            headerRow.addView(holder.itemView);
        }
        table.addView(headerRow);

        for (int row = 0; row < rowHeaders.size(); row++) {
            TableRow tableRow = new TableRow(getContext());
            AbstractViewHolder holder = adapter.onCreateRowHeaderViewHolder(tableRow,
                    adapter.getRowHeaderItemViewType(row));
            adapter.onBindRowHeaderViewHolder(holder, rowHeaders.get(row), row);
            tableRow.addView(holder.itemView);

            List<?> rowCells = row < cells.size() ? cells.get(row) : List.of();
            for (int column = 0; column < rowCells.size(); column++) {
                AbstractViewHolder cell = adapter.onCreateCellViewHolder(tableRow,
                        adapter.getCellItemViewType(column));
                adapter.onBindCellViewHolder(cell, rowCells.get(column), column, row);
                tableRow.addView(cell.itemView);
            }
            table.addView(tableRow);
        }
    }
}
