/*
 * RecyclerView adapter for crafting material groups: each row shows a group's title and the icon
 * of its first entry, and tapping a row opens a dialog listing every entry with its icon and text.
 * The full list is fixed at construction and a second, visible list is what the view binds; the
 * filter from getFilter replaces the visible list with the groups whose title contains the query,
 * ignoring case. Icons are loaded with Glide from drawable resources named from each entry's
 * integer value, at the pixel size given to the constructor.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Pair;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import com.bumptech.glide.Glide;

public class MaterialGroupAdapter extends RecyclerView.Adapter<MaterialGroupAdapter.MaterialGroupHolder> implements Filterable {

    /**
     * Never changed by the adapter; each filter pass starts again from this full list.
     */
    private final ArrayList<TitledEntries> allGroups;
    private final int iconSize;
    private MaterialGroupFilter mFilter = new MaterialGroupFilter();
    /**
     * Replaced as a whole by publishResults rather than edited, since each filter pass yields a
     * new list.
     */
    private ArrayList<TitledEntries> visibleGroups = new ArrayList<>();

    /**
     * iconSize is a pixel size used for both sides of every icon. The adapter starts with all
     * groups visible.
     */
    public MaterialGroupAdapter(int iconSize, ArrayList<TitledEntries> allGroups) {
        this.allGroups = allGroups;
        this.iconSize = iconSize;
        this.visibleGroups.addAll(allGroups);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public void onBindViewHolder(MaterialGroupHolder holder, int position) {
        if (holder.title == null) {
            return;
        }

        Context context = holder.title.getContext();

        final TitledEntries group = visibleGroups.get(position);
        holder.title.setText(group.getTitle());
        // Rows are reused, so the icon of the group previously bound here must be removed before
        // the new one is added.
        holder.iconLayout.removeAllViews();

        try {
            // A group with no entries throws here; the catch leaves that row without an icon.
            final Pair<Integer, String> firstItem = group.getEntries().get(0);
            ImageView icon = new ImageView(context);

            // Icon drawables are named "c_" followed by the entry's first value.
            RequestBuilder<Drawable> r = Glide.with(context).load("android.resource://org.melrovel.bdocompanionfree/drawable/c_" + firstItem.first);
            r.apply(RequestOptions.overrideOf(iconSize, iconSize));
            r.into(icon);
            holder.iconLayout.addView(icon);
        } catch (Exception e) {

        }

        // A new listener, with its own cleared flag, is set each time the row is bound, so a flag
        // still set does not carry over to the next group shown in this row.
        holder.groupLayout.setOnClickListener(new View.OnClickListener() {
            private boolean clicked = false;

            @Override
            public void onClick(View view) {
                // Guards against opening several dialogs from rapid taps. The flag is cleared by
                // the OK button handler and by the callback passed to setOnDismissListener, so the row can open
                // again.
                if (clicked)
                    return;
                clicked = true;

                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.dialog_materialgroup, null);

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

                builder.setTitle(group.getTitle());

                // This holder is the dialog's container and shadows the method's view-holder
                // parameter.
                LinearLayout holder = dialogView.findViewById(R.id.holder);
                try {
                    // One horizontal row per entry: the icon, then the entry's text padded 5dp on
                    // the left and 8dp on top. An exception stops adding rows, but the dialog
                    // still opens with those already added.
                    for (Pair<Integer, String> entry : group.getEntries()) {
                        LinearLayout row = new LinearLayout(context);
                        row.setOrientation(LinearLayout.HORIZONTAL);

                        ImageView icon = new ImageView(context);
                        RequestBuilder<Drawable> r = Glide.with(context).load("android.resource://org.melrovel.bdocompanionfree/drawable/c_" + entry.first);
                        r.apply(RequestOptions.overrideOf(iconSize, iconSize));
                        r.into(icon);

                        TextView title = new TextView(context);
                        title.setText(entry.second);
                        title.setPadding(BossTimerUtil.dpToPx(context, 5.0F), BossTimerUtil.dpToPx(context, 8.0F), 0, 0);

                        row.addView(icon);
                        row.addView(title);

                        holder.addView(row);
                    }
                } catch (Exception e) {

                }

                builder.setView(dialogView);
                builder.setCancelable(true);
                builder.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> clicked = false);
                builder.setOnDismissListener(dialog -> clicked = false);
                builder.show();
            }
        });
    }

    @Override
    public MaterialGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.materialgroup_row, parent, false);
        return new MaterialGroupHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return visibleGroups.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class MaterialGroupHolder extends RecyclerView.ViewHolder {
        public final LinearLayout iconLayout;
        public final LinearLayout groupLayout;
        public final TextView title;

        public MaterialGroupHolder(View view) {
            super(view);
            groupLayout = view.findViewById(R.id.materialgroup);
            iconLayout = view.findViewById(R.id.rowLL);
            title = view.findViewById(R.id.rowTitle);
        }
    }

    private class MaterialGroupFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            FilterResults results = new FilterResults();
            // Filter runs performFiltering off the UI thread and publishResults on it, and only
            // allGroups is read here. An empty query matches every title and brings back the full
            // list.
            ArrayList<TitledEntries> filteredGroups = new ArrayList<>(allGroups.size());
            for (TitledEntries entry : allGroups) {
                if (entry.getTitle().toLowerCase().contains(query.toString().toLowerCase())) {
                    filteredGroups.add(entry);
                }
            }

            results.values = filteredGroups;
            results.count = filteredGroups.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The values come from performFiltering as an ArrayList of TitledEntries, so this
            // unchecked cast holds.
            visibleGroups = (ArrayList<TitledEntries>) results.values;
            notifyDataSetChanged();
        }
    }

}
