/*
 * Value holder for one guide entry: the two shorter constructors chain into the nine-argument one,
 * which is the only place any field is set, and each getter returns its stored value unchanged.
 */
package org.melrovel.bdocompanionfree;

/**
 * Plain holder for a guide entry. dbName and type are not final, but nothing in this class
 * reassigns them after construction.
 */
public class GuideEntry {

    private final int id;

    private final String name;

    private final int level;

    private final int subItemId;

    private final int grade;
    private final boolean hasRecipe;
    private final String[] memberNames;
    private String dbName;
    private String type;

    /**
     * Used for entries that carry only the six basic values.
     */
    public GuideEntry(final int id, final String name, final int level, final int subItemId, final int grade, final boolean hasRecipe) {
        // The shorter constructors leave memberNames, dbName and type null, so their getters can
        // return null.
        this(id, name, level, subItemId, grade, hasRecipe, null, null, null);
    }

    /**
     * Used for entries with member names but without a database name or type.
     */
    public GuideEntry(final int id, final String name, final int level, final int subItemId, final int grade, final boolean hasRecipe, String[] memberNames) {
        this(id, name, level, subItemId, grade, hasRecipe, memberNames, null, null);
    }

    /**
     * Every argument is stored unchecked, so nulls and any int values are accepted and callers own
     * any validation.
     */
    public GuideEntry(final int id, final String name, final int level, final int subItemId, final int grade, final boolean hasRecipe, String[] memberNames, String dbName, String type) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.subItemId = subItemId;
        this.grade = grade;
        this.hasRecipe = hasRecipe;
        this.memberNames = memberNames;
        this.dbName = dbName;
        this.type = type;
    }

    public String getDbName() {
        return this.dbName;
    }

    public String getType() {
        return this.type;
    }

    public int getGrade() {
        return this.grade;
    }

    /**
     * Returns the stored array itself rather than a copy, so changes made through it show in this
     * entry.
     */
    public String[] getMemberNames() {
        return this.memberNames;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getLevel() {
        return level;
    }

    public int getSubItemId() {
        return subItemId;
    }

    public boolean hasRecipe() {
        return this.hasRecipe;
    }
}
