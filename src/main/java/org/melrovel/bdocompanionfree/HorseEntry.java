package org.melrovel.bdocompanionfree;

/**
 * One horse: its name ("T" + tier digit + letter), two values kept as text, and three rank
 * counts. The entry made with no arguments is the header row and holds no values.
 */
public class HorseEntry {

    public final String name;
    public final String description;
    public final String notes;
    public final int rankA;
    public final int rankB;
    public final int rankC;

    public HorseEntry() {
        this(null, null, null, 0, 0, 0);
    }

    public HorseEntry(final String name, final String description, final String notes, final int rankA, final int rankB, final int rankC) {
        this.name = name;
        this.description = description;
        this.notes = notes;
        this.rankA = rankA;
        this.rankB = rankB;
        this.rankC = rankC;
    }
}
