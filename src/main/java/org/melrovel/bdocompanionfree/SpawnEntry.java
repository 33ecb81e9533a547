/*
 * One row of the boss-timer list: the three constructors chain into the five-argument one and
 * leave nextSpawn and spawnTimes null when they are omitted, as they are for header and error
 * rows.
 */
package org.melrovel.bdocompanionfree;

import org.threeten.bp.ZonedDateTime;

/**
 * Represents a spawn entry in the list.
 */
public class SpawnEntry {

    public final int index;
    public final SpawnType type;
    public final ZonedDateTime nextSpawn;
    public final ZonedDateTime[] spawnTimes;
    /**
     * name is the only non-final field, so a row's label can still be replaced after it is built.
     */
    public String name;

    /**
     * Constructor.
     */
    public SpawnEntry(final int index, final SpawnType type, final String name) {
        this(index, type, name, null, null);
    }

    public SpawnEntry(final int index, final SpawnType type, final String name, ZonedDateTime nextSpawn) {
        this(index, type, name, nextSpawn, null);
    }

    public SpawnEntry(final int index, final SpawnType type, final String name, ZonedDateTime nextSpawn, ZonedDateTime[] spawnTimes) {
        this.index = index;
        this.type = type;
        this.name = name;
        this.nextSpawn = nextSpawn;
        this.spawnTimes = spawnTimes;
    }

}
