/*
 * Opens the grinding chart and checks its RecyclerView content: the item count, the header and
 * first spot texts, the first spot's three rating bars, and, after scrolling, the last spot's
 * texts.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrindingTest {
    // Job 14: the grinding chart shows a header, then each spot's name, recommendations and ratings.
    @Test
    public void chartShowsSpotsWithRatings() {
        GrindingActivity activity = Screens.open(GrindingActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // 23 items means one header row plus 22 spots. The header takes position 0, which is why
        // the first spot's ratings are read from position 1.
        assertEquals(23, list.getAdapter().getItemCount());
        String texts = Screens.texts(activity);
        assertTrue(texts, texts.contains("Spot\nEXP / Difficulty / Density\nHelms Post\nAP 80 / DP 120\nLevel 50\nElric Shrine\n"));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(5f, ((RatingBar) row.findViewById(R.id.rowExpRating)).getRating(), 0f);
        assertEquals(3f, ((RatingBar) row.findViewById(R.id.rowDifficultyRating)).getRating(), 0f);
        assertEquals(5f, ((RatingBar) row.findViewById(R.id.rowDensityRating)).getRating(), 0f);

        // The last adapter position is scrolled into view and laid out before the texts are
        // collected again, so the final spot's row has been bound.
        list.scrollToPosition(22);
        Screens.settle();
        texts = Screens.texts(activity);
        assertTrue(texts, texts.contains("Gyfin Rhasia Temple\nAP 220 / DP 280\nLevel 60\n"));
    }
}
