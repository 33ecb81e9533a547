/*
 * Turns a JSON array of rows into the three lists a table view needs. Entries 1 onward of row 0
 * become column headers, entry 0 of each later row becomes that row's header, and the rest of each
 * later row becomes its cells. Each getter parses again from the stored array on every call and
 * returns an empty list if parsing throws JSONException.
 */
package org.melrovel.bdocompanionfree.enhancement;

import java.util.ArrayList;
import java.util.List;

import org.melrovel.bdocompanionfree.enhancement.model.CellItem;
import org.melrovel.bdocompanionfree.enhancement.model.HeaderCellItem;
import org.melrovel.bdocompanionfree.enhancement.model.RowCellItem;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Splits a JSON table into its parts: the first row holds the column headers,
 * the first entry of every other row holds that row's header.
 */
public class EnhancementDataParser {

    private JSONArray data;

    public EnhancementDataParser(JSONArray data) {
        this.data = data;
    }

    private List<List<CellItem>> parseCells() throws JSONException {
        List<List<CellItem>> list = new ArrayList<>();
        // Starting at 1 skips the header row. The inner loop also starts at 1, which skips the
        // row-header entry. Rows keep their own lengths and are not padded to match the header
        // count.
        for (int i = 1; i < data.length(); i++) {
            List<CellItem> cellList = new ArrayList<>();
            JSONArray rowArray = data.getJSONArray(i);
            for (int j = 1; j < rowArray.length(); j++) {
                // The id joins the row and column digits as text, so row 2, entry 3 gives "23".
                cellList.add(new CellItem("" + i + j, rowArray.getString(j)));
            }
            list.add(cellList);
        }
        return list;
    }

    private List<HeaderCellItem> parseColumnHeaders() throws JSONException {
        List<HeaderCellItem> list = new ArrayList<>();
        JSONArray rowArray = data.getJSONArray(0);
        for (int i = 1; i < rowArray.length(); i++) {
            // Ids are 1-based, so they line up with the column index j used for the cells.
            list.add(new HeaderCellItem(String.valueOf(i), rowArray.getString(i)));
        }
        return list;
    }

    private List<RowCellItem> parseRowHeaders() throws JSONException {
        List<RowCellItem> list = new ArrayList<>();
        for (int i = 1; i < data.length(); i++) {
            JSONArray rowArray = data.getJSONArray(i);
            list.add(new RowCellItem(String.valueOf(i), rowArray.getString(0)));
        }
        return list;
    }

    public List<List<CellItem>> getCells() {
        try {
            return parseCells();
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public List<HeaderCellItem> getColumnHeaders() {
        try {
            return parseColumnHeaders();
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public List<RowCellItem> getRowHeaders() {
        try {
            return parseRowHeaders();
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }
}
