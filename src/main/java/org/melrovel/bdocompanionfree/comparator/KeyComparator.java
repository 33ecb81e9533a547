/*
 * Orders GuideEntry objects by name with String.compareTo, so the order is case-sensitive and
 * lexicographic.
 */
package org.melrovel.bdocompanionfree.comparator;

import java.util.Comparator;

import org.melrovel.bdocompanionfree.GuideEntry;

public class KeyComparator implements Comparator<GuideEntry> {
    @Override
    public int compare(GuideEntry a, GuideEntry b) {
        return a.getName().compareTo(b.getName());
    }
}
