package org.melrovel.bdocompanionfree;

import b.g.k.d_2;

import java.util.ArrayList;

public class TitledEntries {
    private final String title;
    private final ArrayList<d_2<Integer, String>> entries;

    public TitledEntries(final String title, final ArrayList<d_2<Integer, String>> entries) {
        this.title = title;
        this.entries = entries;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<d_2<Integer, String>> getEntries() {
        // Returns the list passed to the constructor, not a copy, so caller changes affect this
        // object.
        return entries;
    }
}
