/*
 * Table cell holding header text, built from a String id and label.
 */
package org.melrovel.bdocompanionfree.enhancement.model;

public class HeaderCellItem extends CellItem {
    public HeaderCellItem(String id, String content) { super(id, content); }
}
