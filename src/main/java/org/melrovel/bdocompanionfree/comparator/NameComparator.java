/*
 * Orders TitledEntries by title with String.compareTo, which is case-sensitive and compares by
 * UTF-16 code unit, so uppercase letters sort before lowercase.
 */
package org.melrovel.bdocompanionfree.comparator;

import java.util.Comparator;

import org.melrovel.bdocompanionfree.TitledEntries;

public class NameComparator implements Comparator<TitledEntries> {

    @Override
    public int compare(TitledEntries a, TitledEntries b) {
        return a.getTitle().compareTo(b.getTitle());
    }
}
