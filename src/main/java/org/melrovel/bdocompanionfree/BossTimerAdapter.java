/*
 * Shows a boss spawn schedule in a RecyclerView. Position 0 is bound as a header with the region
 * and the nearest spawn, and every later position is bound as a world row with an image, a name
 * and the next spawn time. The constructor reads the time zone, region and 12/24-hour format from
 * the default shared preferences, and updateBosses reads the zone and format again before it
 * replaces the list. markCurrentBoss tags names with "!" markers, and both holders choose
 * highlight colors by testing for that marker and for containment in the first entry's name. An
 * ERROR entry turns the header into an alert whose Update button calls back into the activity.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.Locale;

import org.melrovel.bdocompanionfree.dialog.BossTimerDialog;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.threeten.bp.format.DateTimeFormatter;

public class BossTimerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * May be null, in which case the alert's Update button does nothing.
     */
    private BossTimerActivity activity;
    /**
     * The constructor keeps the caller's list object, so the clear and addAll in updateBosses
     * change that same list.
     */
    private ArrayList<SpawnEntry> rows;
    private final SharedPreferences prefs;

    private final String region;
    /**
     * Zone that every spawn time is shown in; withZoneSameInstant keeps the instant and only
     * changes the wall-clock time.
     */
    private ZoneId timeZone;
    // Replaces the "!" marker of the nearest spawn in the row title
    private final String emojiBoss = new String(Character.toChars(128680));
    /**
     * Set once from the constructor's language, so a formatter rebuilt in updateBosses keeps the
     * same language.
     */
    private final Locale locale;

    /**
     * "E HH:mm" gives a short weekday and 24-hour time, such as a weekday followed by 21:00, while
     * "E hh:mm a" gives 09:00 with an AM/PM marker.
     */
    private DateTimeFormatter timeFormatter;

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder and onBindViewHolder test for the values 1 and 3, so they must stay
        // in step with this method.
        if (position == 0) {
            return 1;
        }
        return 3;
    }

    private static abstract class BaseBossHolder extends RecyclerView.ViewHolder {
        public BaseBossHolder(View row) {
            super(row);
        }
    }

    // Marks the nearest spawn with "!" and every other entry contained in its name with " !"
    public void markCurrentBoss() {
        // With no entries or only the header entry, there is no later entry to compare against.
        if (rows.size() <= 1) return;
        SpawnEntry nearest = rows.get(0);
        // For example, a first name "A & B" becomes "A & B!", and a later entry named "A" becomes
        // "A !".
        nearest.name += "!";
        for (int i = 1; i < rows.size(); i++) {
            SpawnEntry e = rows.get(i);
            // This compares against the first name after "!" has been appended, which only
            // lengthens it, so substring matches are unchanged.
            if (rows.get(0).name.contains(e.name)) {
                e.name += " !";
            }
        }
        // A full refresh is used because any row's name may have changed.
        notifyDataSetChanged();
    }

    public void updateBosses(ArrayList<SpawnEntry> rows, String timeZoneId) {
        // The value "default" means the device zone; any other value is treated as a zone id.
        final String pref_tz = prefs.getString("pref_timezone", "default");
        if (!pref_tz.equals("default")) {
            // A stored zone id that fails to parse falls back to ZoneId.systemDefault() instead of propagating the
            // exception.
            try {
                timeZone = ZoneId.of(pref_tz);
            } catch (Exception ex) {
                timeZone = ZoneId.systemDefault();
            }
        } else {
            timeZone = ZoneId.systemDefault();
        }
        // Rebuilt on each update so that a changed 24-hour setting takes effect.
        timeFormatter = DateTimeFormatter.ofPattern(prefs.getBoolean("pref_24hour", false) ? "E HH:mm" : "E hh:mm a").withLocale(locale);

        // The rows are cleared and refilled in place instead of replaced, so the field and the
        // caller's list stay the same object.
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    public BossTimerAdapter(Context context, String language, ArrayList<SpawnEntry> rows, BossTimerActivity activity) {
        this.context = context;
        this.rows = rows;
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once here and used for the region name in the header and for the email subject.
        region = prefs.getString("pref_region", "na");
        final String pref_tz = prefs.getString("pref_timezone", "default");
        if (!pref_tz.equals("default")) {
            try {
                timeZone = ZoneId.of(pref_tz);
            } catch (Exception e) {
                timeZone = ZoneId.systemDefault();
            }
        } else {
            timeZone = ZoneId.systemDefault();
        }
        locale = BossTimerUtil.getLocaleForLanguage(language);
        timeFormatter = DateTimeFormatter.ofPattern(prefs.getBoolean("pref_24hour", false) ? "E HH:mm" : "E hh:mm a").withLocale(locale);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SpawnEntry e = rows.get(position);
        // Type 3 rows are world rows; every other row, which is only position 0, is cast to a
        // header holder.
        if (holder.getItemViewType() == 3) {
            ((WorldRowHolder)holder).bindWorldRow(position, e);
        }
        else {
            ((HeaderHolder)holder).bindHeader(position, e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView;
        if (viewType == 1) {
            // Passing the parent with false gives the correct layout params, but RecyclerView
            // attaches the view itself.
            rowView = LayoutInflater.from(context).inflate(R.layout.bosstimer_header, parent, false);
            return new HeaderHolder(rowView);
        }
        else {
            rowView = LayoutInflater.from(context).inflate(R.layout.bosstimer_world_row, parent, false);
            return new WorldRowHolder(rowView);
        }
    }

    public class HeaderHolder extends BaseBossHolder {
        private final TextView headerText, regionText, nearestSpawn;
        public HeaderHolder(View v) {
            super(v);
            regionText = v.findViewById(R.id.bossRegion);
            nearestSpawn = v.findViewById(R.id.bossTotalNearestSpawn);
            headerText = v.findViewById(R.id.bossHeader);
        }

        /**
         * Called only for position 0, so e is always rows.get(0).
         */
        void bindHeader(int position, final SpawnEntry e) {
            // The alert is built and shown on each bind of an ERROR header.
            if (e.type == SpawnType.ERROR) {
                final String regionStr = context.getString(R.string.bosstimer_region, BossTimerUtil.getRegionName(region));
                String alert = regionStr +
                        "\n\nSchedule corrupt, try to fetch latest data with an active internet connection!\n\n" +
                        "Please contact me if this problem persists.";
                AlertDialog.Builder schedule_err_alert_builder = new AlertDialog.Builder(context);
                schedule_err_alert_builder.setMessage(alert);
                schedule_err_alert_builder.setTitle("Corrupted Schedule");
                schedule_err_alert_builder.setNegativeButton("Send Email", (dialog, which) -> {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto", "support@mail.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Companion for BDO [Region Data - " + region + "]");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    context.startActivity(Intent.createChooser(emailIntent, "Send email"));
                });
                schedule_err_alert_builder.setPositiveButton("Update", (dialog, which) -> {
                    // The Update button re-runs the schedule update through the owning activity
                    // when there is one.
                    if (activity != null) {
                        activity.updateSchedule();
                    }
                });
                schedule_err_alert_builder.show();

                // INVISIBLE hides the spawn and header views but keeps their space, and the return
                // skips the normal binding.
                regionText.setText(alert);
                nearestSpawn.setVisibility(View.INVISIBLE);
                headerText.setVisibility(View.INVISIBLE);
                return;
            }

            String regionStr = context.getString(R.string.bosstimer_region, BossTimerUtil.getRegionName(region));
            regionText.setText(regionStr);
            // Visibility is restored here because a recycled holder may still carry an earlier
            // error bind.
            nearestSpawn.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);

            TypedValue typedValue = new TypedValue();
            // A name with the "!" marker gets the strong highlight, and every "!" is stripped from
            // the shown text.
            if (e.name.contains("!")) {
                context.getTheme().resolveAttribute(R.attr.colorBackgroundHighlight, typedValue, true);
                nearestSpawn.setBackgroundColor(typedValue.data);
                // For example, "A & B!" is shown as the formatted time followed by " A & B".
                nearestSpawn.setText(timeFormatter.format(e.nextSpawn.withZoneSameInstant(timeZone)) + " " + e.name.replace("!", ""));
            }
            else if (rows.get(0).name.contains(e.name)) {
                context.getTheme().resolveAttribute(R.attr.colorBackgroundHighlightSoon, typedValue, true);
                nearestSpawn.setBackgroundColor(typedValue.data);
                nearestSpawn.setText(timeFormatter.format(e.nextSpawn.withZoneSameInstant(timeZone)) + " " + e.name);
            }
        }
    }

    public class WorldRowHolder extends BaseBossHolder {
        private final ImageView image;
        private final TextView name;
        private final TextView data;
        private final LinearLayout background;
        private final ImageView active;

        public WorldRowHolder(View v) {
            super(v);
            background = v.findViewById(R.id.bossBackground);
            image = v.findViewById(R.id.bossImage);
            name = v.findViewById(R.id.rowBosstimerName);
            data = v.findViewById(R.id.rowBosstimerData);
            active = v.findViewById(R.id.rowBosstimerActive);
        }

        void bindWorldRow(int position, final SpawnEntry e) {
            // The image is chosen by the entry index as drawable "boss_<index>" and is set before
            // the error check, so ERROR rows still show it.
            image.setImageURI(Uri.parse("android.resource://org.melrovel.bdocompanionfree/drawable/" + "boss_" + e.index));

            if (e.type == SpawnType.ERROR) {
                // ERROR rows skip the colors, the name and the notification button.
                data.setText("unknown");
                return;
            }

            TypedValue typedValue = new TypedValue();
            // A marked entry has "!" replaced by the emoji, so " !" becomes a space and the emoji;
            // entries contained in the first name get the soon color.
            if (e.name.contains("!")) {
                context.getTheme().resolveAttribute(R.attr.colorBackgroundHighlight, typedValue, true);
                data.setBackgroundColor(typedValue.data);
                name.setText(e.name.replace("!", emojiBoss));
            }
            else if (rows.get(0).name.contains(e.name)) {
                context.getTheme().resolveAttribute(R.attr.colorBackgroundHighlightSoon, typedValue, true);
                data.setBackgroundColor(typedValue.data);
                name.setText(e.name);
            }
            else {
                // Recycled holders may carry a highlight from an earlier entry, so the plain
                // background is set explicitly.
                context.getTheme().resolveAttribute(R.attr.colorBackground, typedValue, true);
                data.setBackgroundColor(typedValue.data);
                name.setText(e.name);
            }
            data.setText(timeFormatter.format(e.nextSpawn.withZoneSameInstant(timeZone)));

            // These locals fix this bind's values for the listener, which outlives the bind.
            final int id = e.index;
            final String bossName = e.name;
            final ZonedDateTime[] spawnTimes = e.spawnTimes;
            active.setOnClickListener(new View.OnClickListener() {
                // Blocks a second dialog while one is open; OK or dismiss clears it. A new
                // listener, with a fresh flag, is set on every bind.
                private boolean pressed = false;
                @Override
                public void onClick(View view) {
                    if (!pressed) {
                        // The name passed here still contains any "!" markers.
                        AlertDialog.Builder builder = new BossTimerDialog(context, id, bossName, spawnTimes);
                        builder.setTitle(context.getString(R.string.pref_title_bossnotification) + " (" + bossName + ")");
                        builder.setPositiveButton(context.getString(R.string.ok), (d, v) -> pressed = false);
                        builder.setOnDismissListener((d) -> pressed = false);
                        pressed = true;
                        builder.show();
                    }
                }
            });
        }
    }
}
