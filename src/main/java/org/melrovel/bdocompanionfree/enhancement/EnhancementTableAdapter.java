/*
 * Gives the TableView library its views for a table of HeaderCellItem columns, RowCellItem rows
 * and CellItem cells. Each onCreate method inflates one layout into its holder. Each onBind method
 * casts the model and the holder, then shows the model's value as text. The view-type methods all
 * return 0, so each area has one holder kind.
 */
package org.melrovel.bdocompanionfree.enhancement;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrencoskun.tableview.adapter.AbstractTableAdapter;
import com.evrencoskun.tableview.adapter.recyclerview.holder.AbstractViewHolder;

import org.melrovel.bdocompanionfree.R;
import org.melrovel.bdocompanionfree.enhancement.holder.CellViewHolder;
import org.melrovel.bdocompanionfree.enhancement.holder.ColumnHeaderViewHolder;
import org.melrovel.bdocompanionfree.enhancement.holder.RowHeaderViewHolder;
import org.melrovel.bdocompanionfree.enhancement.model.CellItem;
import org.melrovel.bdocompanionfree.enhancement.model.HeaderCellItem;
import org.melrovel.bdocompanionfree.enhancement.model.RowCellItem;

public class EnhancementTableAdapter extends AbstractTableAdapter<HeaderCellItem, RowCellItem, CellItem> {
    private static final String TAG = "EnhancementTableAdapter";

    /**
     * Field initializers run after super(context) returns, so this reads mContext as that
     * constructor left it.
     */
    private final LayoutInflater inflater = LayoutInflater.from(mContext);

    public EnhancementTableAdapter(Context context, EnhancementDataParser dataParser) {
        super(context);
    }

    @Override
    public int getCellItemViewType(int column) {
        // Every cell gets type 0, so onCreateCellViewHolder always receives viewType 0 and one
        // layout serves every column.
        return 0;
    }

    @Override
    public int getColumnHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public int getRowHeaderItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindCellViewHolder(AbstractViewHolder holder, Object cellItemModel, int columnPosition, int rowPosition) {
        // The casts rely on the holders created below and on the model types of the adapter's
        // generics. Any other object throws ClassCastException.
        CellItem cl = (CellItem) cellItemModel;
        CellViewHolder cellViewHolder = (CellViewHolder) holder;
        cellViewHolder.bind(cl);
    }

    @Override
    public void onBindColumnHeaderViewHolder(AbstractViewHolder holder, Object columnHeaderItemModel, int columnPosition) {
        HeaderCellItem ch = (HeaderCellItem) columnHeaderItemModel;
        ColumnHeaderViewHolder columnHeaderViewHolder = (ColumnHeaderViewHolder) holder;
        columnHeaderViewHolder.bind(ch);
    }

    @Override
    public void onBindRowHeaderViewHolder(AbstractViewHolder holder, Object rowHeaderItemModel, int rowPosition) {
        RowCellItem rh = (RowCellItem) rowHeaderItemModel;
        RowHeaderViewHolder rowHeaderViewHolder = (RowHeaderViewHolder) holder;
        // RowHeaderViewHolder has no bind method, so its TextView is set directly.
        rowHeaderViewHolder.text.setText(String.valueOf(rh.getValue()));
    }

    @Override
    public AbstractViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType) {
        Log.e(TAG, " onCreateCellViewHolder has been called");
        // The parent is passed so the XML's layout params are kept. attachToRoot is false because
        // the RecyclerView attaches the view itself.
        View layout = inflater.inflate(R.layout.enhancement_cell, parent, false);
        return new CellViewHolder(layout);
    }

    @Override
    public AbstractViewHolder onCreateColumnHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.enhancement_header_column, parent, false);
        return new ColumnHeaderViewHolder(layout, getTableView());
    }

    @Override
    public View onCreateCornerView() {
        // With a null parent the root layout params from the XML are not applied.
        View corner = inflater.inflate(R.layout.enhancement_header_corner, null);
        return corner;
    }

    @Override
    public AbstractViewHolder onCreateRowHeaderViewHolder(ViewGroup parent, int viewType) {
        View layout = inflater.inflate(R.layout.enhancement_header_row, parent, false);
        return new RowHeaderViewHolder(layout);
    }
}
