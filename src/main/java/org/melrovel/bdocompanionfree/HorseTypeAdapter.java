/*
 * List adapter that shows each horse type as an icon beside its name. Icons are loaded through the
 * given Glide request manager from a drawable resource named after the lowercased entry name,
 * scaled to a 45dp square converted to pixels.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;

public class HorseTypeAdapter extends BaseAdapter {
    private final int iconSize;
    private final Context context;
    private final ArrayList<HorseEntry> horseTypes;

    public HorseTypeAdapter(RequestManager requestManager, Context context, ArrayList<HorseEntry> horseTypes) {
        this.requestManager = requestManager;
        this.context = context;
        this.horseTypes = horseTypes;

        // Computed once here so every row requests the same pixel size.
        iconSize = BossTimerUtil.dpToPx(context, 45.0F);
    }

    @Override
    public int getCount() {
        return horseTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return horseTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // Reuses the recycled row when one is passed and inflates only when there is none.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.horse_type_row, null);
        }


        // Any failure while starting the image load is swallowed, so the row still gets its name
        // below.
        try {
            RequestBuilder<Drawable> r = requestManager.load("android.resource://org.melrovel.bdocompanionfree/drawable/" + horseTypes.get(position).name.toLowerCase());
            r.apply(RequestOptions.overrideOf(iconSize, iconSize));
            r.into((ImageView) view.findViewById(R.id.horseImage));
        } catch (Exception e) {

        }

        ((TextView) view.findViewById(R.id.horseText)).setText(horseTypes.get(position).name);

        return view;
    }

    /**
     * Supplied by the caller and used for every icon load in getView.
     */
    private final RequestManager requestManager;
}
