package org.melrovel.bdocompanionfree;

/**
 * One row of the grinding chart: a spot's name, its recommended level, AP and DP, and three
 * ratings shown as stars.
 */
public class GrindingEntry {

    public final String name;
    public final int recommendedLevel;
    public final int recommendedAp;
    public final int recommendedDp;
    public final int expRating;
    public final int difficultyRating;
    public final int densityRating;

    public GrindingEntry(final String name, final int recommendedLevel, final int recommendedAp, final int recommendedDp, final int expRating, final int difficultyRating, final int densityRating) {
        this.name = name;
        this.recommendedLevel = recommendedLevel;
        this.recommendedAp = recommendedAp;
        this.recommendedDp = recommendedDp;
        this.expRating = expRating;
        this.difficultyRating = difficultyRating;
        this.densityRating = densityRating;
    }
}
