/*
 * Shows grinding spots in a RecyclerView. Each row has a name, an HTML description built from the
 * recommended AP, DP and level, an icon, and three ratings. Position 0 inflates the
 * grinding_header layout and every other row grinding_row, and both are bound through
 * GrindingHolder.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.net.Uri;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;

public class GrindingAdapter extends RecyclerView.Adapter<GrindingAdapter.GrindingHolder> {

    /**
     * The caller's list is kept as given, so changes to it show only after the adapter is
     * notified.
     */
    private final ArrayList<GrindingEntry> grindingSpots;

    public GrindingAdapter(ArrayList<GrindingEntry> grindingSpots) {
        this.grindingSpots = grindingSpots;
    }

    public static class GrindingHolder extends RecyclerView.ViewHolder {
        public final TextView spot, note;
        public final ImageView icon;
        public final RatingBar expRating, difficultyRating, densityRating;
        public GrindingHolder(View row) {
            super(row);
            spot = row.findViewById(R.id.rowGrindingSpot);
            note = row.findViewById(R.id.rowGrindingNote);
            icon = row.findViewById(R.id.rowGrindingImage);
            expRating = row.findViewById(R.id.rowExpRating);
            difficultyRating = row.findViewById(R.id.rowDifficultyRating);
            densityRating = row.findViewById(R.id.rowDensityRating);
        }
    }

    @Override
    public GrindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        // Type 1 is returned only for position 0.
        if (viewType == 1) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grinding_header, parent, false);
        }
        else {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grinding_row, parent, false);
        }
        return new GrindingHolder(rowView);
    }

    @Override
    public void onBindViewHolder(GrindingHolder holder, int position) {
        // Leaves a layout unbound when it lacks either text view.
        if (holder.spot == null || holder.note == null) return;

        GrindingEntry e = grindingSpots.get(position);
        // The icon is chosen by list position as "mob_<position>", not by any field of the entry.
        holder.icon.setImageURI(Uri.parse("android.resource://org.melrovel.bdocompanionfree/drawable/" + "mob_" + position));
        holder.spot.setText(e.name);

        Context context = holder.spot.getContext();
        // The AP, DP and level fill the format string, and the HTML in the result is parsed into a
        // Spanned.
        final Spanned note = BossTimerUtil.fromHtmlCompat(context.getString(R.string.grinding_description, e.recommendedAp, e.recommendedDp, e.recommendedLevel));

        holder.note.setText(note);
        holder.expRating.setRating(e.expRating);
        holder.difficultyRating.setRating(e.difficultyRating);
        holder.densityRating.setRating(e.densityRating);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        // The default type is 0, so every row after the first inflates grinding_row.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return grindingSpots.size();
    }
}
