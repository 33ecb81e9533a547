package org.melrovel.bdocompanionfree.comparator;

import java.util.Comparator;

import org.melrovel.bdocompanionfree.GuideEntry;

public class UnitValueComparator implements Comparator<GuideEntry> {
    @Override
    public int compare(GuideEntry a, GuideEntry b) {
        // Ascending by getLevel(). Equal levels return 0, so stable sorts keep input order.
        return (a.getLevel() < b.getLevel()
                ? -1
                : (a.getLevel() > b.getLevel()
                ? 1
                : 0));
    }
}
