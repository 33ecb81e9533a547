package org.melrovel.bdocompanionfree;

/**
 * Plain holder for a guide entry. description and note are not final, but nothing in this class
 * reassigns them after construction.
 */
public class GuideEntry {

    private final int id;

    private final String name;

    private final int minLevel;

    /**
     * Nothing checks that minLevel is at most maxLevel.
     */
    private final int maxLevel;

    private final int category;
    private final boolean enabled;
    private final String[] tags;
    private String description;
    private String note;

    public GuideEntry(final int id, final String name, final int minLevel, final int maxLevel, final int category, final boolean enabled) {
        // The shorter constructors leave tags, description and note null, so their getters can
        // return null.
        this(id, name, minLevel, maxLevel, category, enabled, null, null, null);
    }

    public GuideEntry(final int id, final String name, final int minLevel, final int maxLevel, final int category, final boolean enabled, String[] tags) {
        this(id, name, minLevel, maxLevel, category, enabled, tags, null, null);
    }

    public GuideEntry(final int id, final String name, final int minLevel, final int maxLevel, final int category, final boolean enabled, String[] tags, String description, String note) {
        this.id = id;
        this.name = name;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.category = category;
        this.enabled = enabled;
        this.tags = tags;
        this.description = description;
        this.note = note;
    }

    public String getDescription() {
        return this.description;
    }

    public String getNote() {
        return this.note;
    }

    public int getCategory() {
        return this.category;
    }

    public String[] getTags() {
        // Returns the stored array itself; changes made by the caller show up in this entry.
        return this.tags;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public int getMinLevel() {
        return minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
