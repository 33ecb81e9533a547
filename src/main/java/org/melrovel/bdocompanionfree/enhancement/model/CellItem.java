/*
 * Wraps one table cell value with an id so the table library can sort cells by their content and
 * filter them by a text keyword.
 */
package org.melrovel.bdocompanionfree.enhancement.model;

import com.evrencoskun.tableview.filter.IFilterableModel;
import com.evrencoskun.tableview.sort.ISortableModel;

public class CellItem implements ISortableModel, IFilterableModel {
    private String id;
    private Object content;
    private String keyword;

    public CellItem(String id, Object content) {
        this.id = id;
        this.content = content;
        // String.valueOf turns null content into the text "null", so the filter keyword is never
        // null.
        this.keyword = String.valueOf(content);
    }

    public Object getValue() {
        return this.content;
    }

    @Override
    public Object getContent() { return content; }

    @Override
    public String getFilterableKeyword() { return keyword; }

    @Override
    public String getId() { return id; }
}
