/*
 * Shows enhancement data as a table. The JSON string passed in the arguments under "stringRows"
 * becomes an EnhancementDataParser and an EnhancementTableAdapter, and the adapter is attached to
 * the inflated TableView. LoadTableDataTask then reads the column headers, row headers and cells
 * on a worker thread and hands them to the adapter on the main thread. After that it hides the
 * loading view and shows the table. The fields hold values only between onCreateView and
 * onDestroyView.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrencoskun.tableview.TableView;
import com.evrencoskun.tableview.adapter.AbstractTableAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

import org.melrovel.bdocompanionfree.enhancement.EnhancementDataParser;
import org.melrovel.bdocompanionfree.enhancement.EnhancementTableAdapter;
import org.melrovel.bdocompanionfree.enhancement.model.HeaderCellItem;
import org.melrovel.bdocompanionfree.enhancement.model.RowCellItem;
import org.melrovel.bdocompanionfree.enhancement.model.CellItem;
import org.json.JSONArray;
import org.json.JSONException;

public class EnhancementFragment extends Fragment {

    private AbstractTableAdapter tableAdapter;
    private JSONArray rows;
    private EnhancementDataParser model;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        try {
            // If the JSON is invalid, rows keeps its earlier value, which is null on first
            // creation or after onDestroyView, and the parser receives that value.
            rows = new JSONArray(bundle.getString("stringRows"));
        } catch (JSONException e) {
            // do nothing
        }

        model = new EnhancementDataParser(rows);
        tableAdapter = new EnhancementTableAdapter(getContext(), model);

        View view = inflater.inflate(R.layout.fragment_enhancement, container, false);

        TableView tableView = (TableView) view.findViewById(R.id.table);

        tableView.setAdapter(tableAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references set in onCreateView so they are rebuilt on the next call.
        rows = null;
        model = null;
        tableAdapter = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Parsing runs off the main thread. It uses the adapter and model set in onCreateView, so onCreateView must have
        // run first.
        new LoadTableDataTask(view, tableAdapter, model).execute();
    }

    /**
     * The class is static and holds the view only weakly, so a pending task does not keep a
     * destroyed fragment's view alive.
     */
    private static class LoadTableDataTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<View> viewRef;
        private AbstractTableAdapter adapter;
        private EnhancementDataParser tableModel;

        /**
         * These are filled in doInBackground and read in onPostExecute, which AsyncTask runs after
         * it.
         */
        private List<HeaderCellItem> columnHeaders;
        private List<RowCellItem> rowHeaders;
        private List<List<CellItem>> cells;

        public LoadTableDataTask(View view, AbstractTableAdapter adapter, EnhancementDataParser model) {
            this.viewRef = new WeakReference<>(view);
            this.adapter = adapter;
            this.tableModel = model;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            columnHeaders = tableModel.getColumnHeaders();
            rowHeaders = tableModel.getRowHeaders();
            cells = tableModel.getCells();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            View view = viewRef.get();
            // The view was collected, so the results are dropped without touching the adapter or
            // the layout.
            if (view == null)
                return;

            // onPostExecute runs on the main thread, so the adapter and views are updated here
            // rather than in doInBackground.
            adapter.setAllItems(columnHeaders, rowHeaders, cells);
            view.findViewById(R.id.loading).setVisibility(View.GONE);
            view.findViewById(R.id.table).setVisibility(View.VISIBLE);
        }
    }
}
