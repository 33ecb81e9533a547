/*
 * Pairs a title with a list of integer-string pairs; the getter returns the stored list itself, so
 * changes made through it show in this object.
 */
package org.melrovel.bdocompanionfree;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class TitledEntries {
    private final String title;
    private final ArrayList<Pair<Integer, String>> entries;

    public TitledEntries(final String title, final ArrayList<Pair<Integer, String>> entries) {
        this.title = title;
        this.entries = entries;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Pair<Integer, String>> getEntries() {
        return entries;
    }
}
