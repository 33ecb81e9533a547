/*
 * Table cell whose content is always a String; otherwise identical to its parent.
 */
package org.melrovel.bdocompanionfree.enhancement.model;

public class RowCellItem extends CellItem {
    public RowCellItem(String id, String content) {
        super(id, content);
    }
}
