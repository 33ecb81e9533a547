package org.melrovel.bdocompanionfree;

/**
 * Represents the type of the spawn, is the spawn world boss or field boss?
 */
public enum SpawnType {

    /**
     * Type for world bosses.
     */
    WORLD,

    /**
     * Type for field bosses.
     */
    FIELD,

    /**
     * Type for the header of the list.
     */
    HEADER,

    /**
     * Type for an error, keeping an entry for the error.
     */
    ERROR

}
