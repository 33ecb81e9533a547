/*
 * Orders SpawnEntry objects by nextSpawn, earliest first. Entries whose nextSpawn is neither
 * before nor after the other's compare as equal.
 */
package org.melrovel.bdocompanionfree.comparator;

import java.util.Comparator;

import org.melrovel.bdocompanionfree.SpawnEntry;

public class EntryDistanceComparator implements Comparator<SpawnEntry> {

    @Override
    public int compare(SpawnEntry e1, SpawnEntry e2) {
        // Returns -1 when e1.nextSpawn.isBefore(e2.nextSpawn) holds, 1 when it is after, else 0.
        return (e1.nextSpawn.isBefore(e2.nextSpawn)
                ? -1
                : (e1.nextSpawn.isAfter(e2.nextSpawn)
                ? 1
                : 0));
    }
}
