/*
 * RecyclerView adapter for the horse list, with a header row at position 0 and one row per horse
 * showing its name, three rank values, description with notes, and an image. The full list is kept
 * as given and a separate filtered list is what the view shows; filter rebuilds that list from a
 * search string and refreshes the view. Position 0 of both lists is treated as the header, so the
 * source list is expected to start with a placeholder entry.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class HorseListAdapter extends RecyclerView.Adapter<HorseListAdapter.HorseRowHolder> {
    private final Context context;
    /**
     * What the view shows; starts as a copy of every horse, header included.
     */
    private ArrayList<HorseEntry> filteredHorses = new ArrayList<>();
    private ArrayList<HorseEntry> horses;

    public static class HorseRowHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView notesView;
        public final TextView redView;
        public final TextView whiteView;
        public final TextView blackView;
        public final TextView tierView;

        public HorseRowHolder(View view) {
            super(view);
            tierView = view.findViewById(R.id.rowHorseTier);
            redView = view.findViewById(R.id.rowHorseRed);
            blackView = view.findViewById(R.id.rowHorseBlack);
            whiteView = view.findViewById(R.id.rowHorseWhite);
            notesView = view.findViewById(R.id.rowHorseNotes);
            imageView = view.findViewById(R.id.rowHorseImage);

        }
    }

    public HorseListAdapter(ArrayList<HorseEntry> horses, Context context) {
        this.horses = horses;
        this.context = context;
        filteredHorses.addAll(horses);
    }

    public void filter(String query) {
        // Normalizes the query: "tier 5 red" becomes "t5 red" and then splits into the terms t5
        // and red. A horse is kept if any term appears in its lowercased name, its description or
        // its notes.
        query = query.replaceAll("tier *", "t");
        query = query.replaceAll("%", " ");
        // An empty query splits into one empty term, which every string contains, so all horses
        // come back; a leading space likewise gives an empty first term that matches everything.
        String[] terms = query.split("\\s+");

        filteredHorses.clear();
        // The first row is the header
        HorseEntry horseEntry = new HorseEntry();
        // A fresh blank entry takes the header slot, and the loop starts at 1 to skip the source
        // list's own header entry.
        filteredHorses.add(horseEntry);
        for (int i = 1; i < horses.size(); i++) {
            HorseEntry horse = horses.get(i);
            for (int x = 0; x < terms.length; x++) {
                if (horse.name.toLowerCase().contains(terms[x]) || horse.description.contains(terms[x]) || horse.notes.contains(terms[x])) {
                    filteredHorses.add(horse);
                    // Stops at the first matching term so a horse matching several terms is added
                    // once.
                    break;
                }
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HorseRowHolder holder, int position) {
        // If the inflated layout lacks any of these views, binding is skipped and the row keeps
        // whatever the layout shows.
        if (holder.tierView == null || holder.redView == null || holder.blackView == null || holder.whiteView == null || holder.notesView == null || holder.imageView == null)
            return;

        holder.tierView.setText(filteredHorses.get(position).name);
        holder.redView.setText("R: " + filteredHorses.get(position).rankA);
        holder.blackView.setText("B: " + filteredHorses.get(position).rankB);
        holder.whiteView.setText("W: " + filteredHorses.get(position).rankC);
        holder.notesView.setText(context.getString(R.string.horse_description, filteredHorses.get(position).description, filteredHorses.get(position).notes));
        // The image is a drawable resource named by the lowercased horse name, read through an
        // android.resource URI.
        holder.imageView.setImageURI(Uri.parse("android.resource://org.melrovel.bdocompanionfree/drawable/" + filteredHorses.get(position).name.toLowerCase()));
    }

    @Override
    public HorseRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 comes from getItemViewType for position 0 and selects the header layout; every
        // other position uses the normal row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.horselist_header_row, parent, false);
            return new HorseRowHolder(itemView);
        }

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.horselist_row, parent, false);
        return new HorseRowHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return filteredHorses.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }

        return super.getItemViewType(position);
    }
}
