/*
 * Static helpers shared across the app. They convert crafting levels to and from their rank text,
 * and map region and language codes to display names, database files, locales and time zones. They
 * also compute boss spawn times and the notification alarms for them. Boss alarms are stored as
 * keys in the "bosstimer" preferences, each packing a day digit, a four-digit hhmm and a boss
 * index. scheduleBossAlarms turns every such key into a weekly repeating AlarmManager alarm, and
 * cancelStaleAlarms removes keys and alarms no longer present in the region's timetable row. Both
 * use the key itself as the PendingIntent request code, so cancellation finds exactly the alarm
 * scheduled for that key.
 */
package org.melrovel.bdocompanionfree.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.TypedValue;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.TemporalAdjusters;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.melrovel.bdocompanionfree.App;
import org.melrovel.bdocompanionfree.BossNames;
import org.melrovel.bdocompanionfree.BossTimerNotificationService;
import org.melrovel.bdocompanionfree.BossTimerRefreshService;
import org.melrovel.bdocompanionfree.DatabaseHelper;
import org.melrovel.bdocompanionfree.R;
import org.json.JSONArray;
import org.json.JSONObject;

public class BossTimerUtil {
    /**
     * Process-wide flag, true when the class loads; no method in this class reads or writes it.
     */
    public static boolean networkConnected = true;

    /**
     * Strips every non-digit to get the number within the rank, then adds the offset of the first
     * rank name, checked in the order below, that t contains. For example, text holding the
     * skilled string and the digit 7 gives 7 + 20 = 27. Text with no digits throws
     * NumberFormatException, and text naming no rank returns 0.
     */
    public static int parseLevel(Context context, String t) {
        int level = Integer.parseInt(t.replaceAll("[^0-9]", ""));
        if (t.contains(context.getString(R.string.beginner))) {
            return level;
        } else if (t.contains(context.getString(R.string.apprentice))) {
            return level + 10;
        } else if (t.contains(context.getString(R.string.skilled))) {
            return level + 20;
        } else if (t.contains(context.getString(R.string.professional))) {
            return level + 30;
        } else if (t.contains(context.getString(R.string.artisan))) {
            return level + 40;
        } else if (t.contains(context.getString(R.string.master))) {
            return level + 50;
        } else if (t.contains(context.getString(R.string.guru))) {
            // The guru offset is 80, not 60, matching formatLevel, where the master band spans 51
            // to 80.
            return level + 80;
        }
        return 0;
    }

    /**
     * Reverses parseLevel's offsets. Beginner covers 0 to 10, and each later band includes its
     * upper bound: 25 falls in 21 to 30 and prints as skilled 5, master covers 51 to 80, and guru
     * covers 81 to 99. Negative values and 100 or more give the crafting-material text.
     */
    public static String formatLevel(Context context, int lvl) {
        if (lvl >= 0 && lvl <= 10) {
            return context.getString(R.string.beginner) + " " + lvl;
        } else if (lvl > 10 && lvl <= 20) {
            return context.getString(R.string.apprentice) + " " + (lvl - 10);
        } else if (lvl > 20 && lvl <= 30) {
            return context.getString(R.string.skilled) + " " + (lvl - 20);
        } else if (lvl > 30 && lvl <= 40) {
            return context.getString(R.string.professional) + " " + (lvl - 30);
        } else if (lvl > 40 && lvl <= 50) {
            return context.getString(R.string.artisan) + " " + (lvl - 40);
        } else if (lvl > 50 && lvl <= 80) {
            return context.getString(R.string.master) + " " + (lvl - 50);
        } else if (lvl > 80 && lvl < 100) {
            return context.getString(R.string.guru) + " " + (lvl - 80);
        } else {
            return context.getString(R.string.crafting_material);
        }
    }

    /**
     * -1 marks an item that is only a crafting material; any other value, including 0, is inserted
     * into the workshop-level format string.
     */
    public static String workshopRequirementText(Context context, int workshop) {
        if (workshop == -1) {
            return context.getString(R.string.crafting_material);
        } else {
            return context.getString(R.string.workshoplevel_required, String.valueOf(workshop));
        }
    }

    // helper to convert dp to pixels
    public static int dpToPx(Context context, float dp) {
        // applyDimension returns a float scaled by display density and the cast truncates it, so
        // 1.5 dp at density 1.5 gives 2.25 and returns 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    public static int getColorCompat(Context context, int id) {
        // Context.getColor exists from API 23; older devices fall back to the deprecated
        // Resources.getColor, which the annotation covers.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return context.getColor(id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Tiers 1 to 4 have fixed colors; any other tier, including 0 or negatives, falls back to
     * white or dark gray depending on btnTextWhite.
     */
    public static int getTierColor(int tier, boolean btnTextWhite) {
        int tierColor;
        switch (tier) {
            case 1:
                tierColor = Color.parseColor("#5ff369");
                break;
            case 2:
                tierColor = Color.parseColor("#0391c4");
                break;
            case 3:
                tierColor = Color.parseColor("#f6c232");
                break;
            case 4:
                tierColor = Color.parseColor("#d36300");
                break;
            default:
                tierColor = btnTextWhite ? Color.WHITE : Color.DKGRAY;
        }
        return tierColor;
    }

    public static ZonedDateTime getZone(String zone) {
        // Unlike scheduleBossAlarms, nothing here catches what ZoneId.of throws for a bad zone string.
        if (zone.equals("default"))
            return ZonedDateTime.now();
        else
            return ZonedDateTime.now(ZoneId.of(zone));
    }

    /**
     * Maps an app language code to its bundled database file name; the Chinese codes use the
     * resource-qualifier spelling "zh-rCN"/"zh-rTW", and every unlisted code, English included,
     * gets us.db.
     */
    public static String getDatabaseFile(String lang) {
        switch (lang) {
            case "de":
                return "de.db";
            case "fr":
                return "fr.db";
            case "ko":
                return "kr.db";
            case "ja":
                return "jp.db";
            case "es":
                return "es.db";
            case "pt":
                return "pt.db";
            case "ru":
                return "ru.db";
            case "tr":
                return "tr.db";
            case "th":
                return "th.db";
            case "zh-rCN":
                return "cn.db";
            case "zh-rTW":
                return "tw.db";
            default:
                return "us.db";
        }
    }

    /**
     * Wraps an HTML fragment in a page whose text and background colors depend on darkMode, and
     * returns it Base64-encoded without padding rather than as HTML; getBytes() uses the platform
     * default charset.
     */
    public static String buildHtmlPage(String html, boolean darkMode) {
        String css = "<!doctype html>" +
                "<html>" +
                "<head>" +
                "<meta charset='utf-8'/>" +
                "<meta name='viewport' content='width=device-width,initial-scale=1.0'/>" +
                "<style>" +
                "html,body{-webkit-user-select: none;" +
                "color:" + (darkMode ? "white" : "#444") + ";" +
                "background:" + (darkMode ? "#333" : "#f4f4f4") + ";" +
                "margin:7px 0;padding:0;font-size:0.9em}" +
                ".red_text{color:red}.divider{border:0;height:0px;margin:6px 0}a{color:#e9bd23}" +
                "</style>";
        // The prefix ends with the closing style tag, so html follows it directly and only the
        // closing body and html tags are appended.
        String h = css + html + "</body></html>";
        return Base64.encodeToString(h.getBytes(), Base64.NO_PADDING);
    }

    /**
     * default shares the branch with "na", so an unknown region code shows the North America PC
     * name.
     */
    public static String getRegionName(String region) {
        switch (region) {
            default:
            case "na":
                return "BDO NORTH AMERICA (PC)";
            case "ps4-na":
                return "BDO NORTH AMERICA (PS4)";
            case "ps4-eu":
                return "BDO EUROPE (PS4)";
            case "ps4-asia":
                return "BDO ASIA (PS4)";
            case "xbox-na":
                return "BDO NORTH AMERICA (XBOX)";
            case "xbox-eu":
                return "BDO EUROPE (XBOX)";
            case "eu":
                return "BDO EUROPE (PC)";
            case "sa":
                return "BDO SOUTH AMERICA (PC)";
            case "ru":
                return "BDO RUSSIA (PC)";
            case "kr":
                return "BDO KOREA (PC)";
            case "jp":
                return "BDO JAPAN (PC)";
            case "tw":
                return "BDO TAIWAN (PC)";
            case "sea":
                return "BDO SEA (PC)";
            case "tr":
                return "BDO MENA/TURKEY (PC)";
            case "th":
                return "BDO THAI (PC)";
        }
    }

    /**
     * Returns preference key names for a crafting screen in fixed order: bookmarks, bookmark
     * filtering, filter-by, sort-by. Cooking keys carry no suffix, while alchemy, processing and
     * every other id append 2, 3 and 4 to the first two names, so "alch" gives "bookmarks2" and
     * "bookmarkFiltering2".
     */
    public static String[] getPreferenceKeys(final String id) {
        String bookmarks = "bookmarks",
                bookmarkfiltering = "bookmarkFiltering",
                filterby, sortby;
        String craftId = id == null ? "cook" : id;    //make null safe
        switch (craftId) {
            case "cook":
                filterby = "craftingCookingFilterBy";
                sortby = "craftingCookingSortBy";
                break;
            case "alch":
                bookmarks += "2";
                bookmarkfiltering += "2";
                filterby = "craftingAlchemyFilterBy";
                sortby = "craftingAlchemySortBy";
                break;
            case "proc":
                bookmarks += "3";
                bookmarkfiltering += "3";
                filterby = "craftingProcessingFilterBy";
                sortby = "craftingProcessingSortBy";
                break;
            default:
                bookmarks += "4";
                bookmarkfiltering += "4";
                filterby = "craftingWorkshopFilterBy";
                sortby = "craftingWorkshopSortBy";
                break;
        }
        return new String[]{bookmarks, bookmarkfiltering, filterby, sortby};
    }

    /**
     * Any unlisted code, "en" included, yields Locale.US; both "zh-rTW" and "tw" are handled, the
     * latter as Locale.TAIWAN.
     */
    public static Locale getLocaleForLanguage(String language) {
        Locale locale;
        switch (language) {
            default:
                locale = Locale.US;
                break;
            case "de":
                locale = Locale.GERMAN;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            case "zh-rCN":
                locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh-rTW":
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case "ko":
                locale = Locale.KOREAN;
                break;
            case "ja":
                locale = Locale.JAPANESE;
                break;
            case "ru":
                locale = new Locale("ru");
                break;
            case "tr":
                locale = new Locale("tr");
                break;
            case "th":
                locale = new Locale("th");
                break;
            case "pt":
                locale = new Locale("pt");
                break;
            case "es":
                locale = new Locale("es");
                break;
            case "tw":
                locale = Locale.TAIWAN;
                break;
        }
        return locale;
    }

    /**
     * Turns an ISO day number string (1 = Monday) into the three-letter abbreviation that
     * parseDayOfWeek reads back; "7" and any other text become "Sun".
     */
    public static String getDayName(String day) {
        switch (day) {
            case "1":
                return "Mon";
            case "2":
                return "Tue";
            case "3":
                return "Wed";
            case "4":
                return "Thu";
            case "5":
                return "Fri";
            case "6":
                return "Sat";
            default:
                return "Sun";
        }
    }

    // funtion for parsing out the day abbreviation
    public static DayOfWeek parseDayOfWeek(String day) {
        // Text matching none of the six names listed, including unknown or misspelled ones,
        // returns SUNDAY rather than failing.
        switch (day) {
            case "Mon":
                return DayOfWeek.MONDAY;
            case "Thu":
                return DayOfWeek.THURSDAY;
            case "Wed":
                return DayOfWeek.WEDNESDAY;
            case "Tue":
                return DayOfWeek.TUESDAY;
            case "Fri":
                return DayOfWeek.FRIDAY;
            case "Sat":
                return DayOfWeek.SATURDAY;
            default:
                return DayOfWeek.SUNDAY;

        }
    }

    /**
     * Region codes listed together share a zone; "th" and any unknown code fall through to
     * Asia/Bangkok.
     */
    public static ZoneId getRegionTimeZone(String region) {
        String zone;
        switch (region) {
            case "eu":
                zone = "Europe/Berlin";
                break;
            case "ps4-eu":
            case "xbox-eu":
                zone = "Europe/London";
                break;
            case "tr":
                zone = "Europe/Istanbul";
                break;
            case "ru":
                zone = "Europe/Moscow";
                break;
            case "kr":
                zone = "Asia/Seoul";
                break;
            case "jp":
            case "ps4-asia":
                zone = "Asia/Tokyo";
                break;
            case "na":
            case "xbox-na":
            case "ps4-na":
                zone = "America/Tijuana";
                break;
            case "tw":
            case "sea":
                zone =  "Asia/Taipei";
                break;
            case "sa":
                zone = "America/Argentina/Buenos_Aires";
                break;
            default:
                zone = "Asia/Bangkok";
        }
        return ZoneId.of(zone);
    }

    /**
     * Entries in hours look like "Wed:22:15" and are expected in week order. The first loop picks
     * the first entry whose weekday is today or later, judged by now's day, or index 0 if none is.
     * The second loop walks hours.length + 1 entries from there, wrapping with the modulo, so each
     * entry is tried and the start entry is tried once more. Returns null for an empty array or
     * when nothing qualifies.
     */
    public static ZonedDateTime findNextSpawn(String[] hours, ZonedDateTime now, String region) {
        ZonedDateTime nextSpawn = null;

        // spawn times not present
        if (hours.length <= 0) {
            return nextSpawn;
        }

        int startIndex = 0;

        // attempt to find the next spawn date in the array
        for (int i = 0; i < hours.length; ++i) {
            String parts[] = hours[i].split(":");
            if (parseDayOfWeek(parts[0]).getValue() >= now.getDayOfWeek().getValue()) {
                startIndex = i;
                break;
            }
        }

        // The working time starts from the current moment in the region's zone rather than now's
        // zone, so entry times are read as region-local.
        ZonedDateTime spawnTime = ZonedDateTime.now(getRegionTimeZone(region)).withSecond(0);

        for (int i = startIndex; i < hours.length + startIndex + 1; ++i) {
            String parts[] = hours[i % hours.length].split(":");
            // Only the time of day changes; the date carries over from the previous step.
            spawnTime = spawnTime.with(LocalTime.of(Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
            // On the final pass (i == hours.length + startIndex) the else branch always runs, so
            // the repeated start entry goes through TemporalAdjusters.next instead of the same-day check.
            if (i != hours.length + startIndex && spawnTime.getDayOfWeek() == parseDayOfWeek(parts[0])) {
                // same day but already past: try the next entry
                if (spawnTime.isBefore(now.minusMinutes(5))) {
                    continue;
                }
            } else {
                // Jumps to the next occurrence of the entry's weekday strictly after this date,
                // keeping the time just set. Example: hours {"Mon:10:00","Wed:22:15"} on a Tuesday
                // noon gives startIndex 1; Tuesday 22:15 is not a Wednesday, so it moves to
                // Wednesday 22:15, which is after now minus five minutes and is returned.
                spawnTime = spawnTime.with(TemporalAdjusters.next(parseDayOfWeek(parts[0])));
            }
            if (spawnTime.isAfter(now.minusMinutes(5))) {
                return spawnTime;
            }
            // Subtracting the entry's own hour and minute rewinds to midnight of the date reached,
            // so the next entry's time is set on that date and the search only moves forward.
            spawnTime = spawnTime.minusHours(Integer.parseInt(parts[1])).minusMinutes(Integer.parseInt(parts[2]));
        }
        return nextSpawn;
    }

    /**
     * Ranges are inclusive and checked in order, the first matching group wins, and ids outside
     * every range get the miscellaneous title; e.g. 7500 gives crates.
     */
    public static String getCategoryTitle(Context context, int categoryId) {
        if ((categoryId >= 55857 && categoryId <= 55862)
                || (categoryId >= 9521 && categoryId <= 9737)
                || (categoryId >= 10005 && categoryId <= 14880)
                || (categoryId >= 16105 && categoryId <= 16828)) {
            return context.getString(R.string.wearables);

        } else if ((categoryId >= 2002 && categoryId <= 3742)
                || (categoryId >= 16910 && categoryId <= 25625)) {
            return context.getString(R.string.furniture);

        } else if ((categoryId >= 7401 && categoryId <= 7629)
                || (categoryId >= 55830 && categoryId <= 56000)) {
            return context.getString(R.string.crates);

        } else {
            return context.getString(R.string.title_header_misc);
        }
    }

    // get proper html content based on sdk version
    public static Spanned fromHtmlCompat(String content) {
        // Html.fromHtml with a mode flag exists from API 24; older devices use the one-argument
        // form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT);
        } else {
            return Html.fromHtml(content);
        }
    }

    /**
     * Calling this again replaces alarms rather than duplicating them. Each PendingIntent uses the
     * key as its request code with FLAG_UPDATE_CURRENT, and AlarmManager replaces an alarm set
     * with a matching PendingIntent.
     */
    public static void scheduleBossAlarms(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences bossTimerSettings = context.getSharedPreferences("bosstimer", Context.MODE_PRIVATE);
        String region = settings.getString("pref_region", "na");
        String timezone = settings.getString("pref_timezone", "default");
        ZoneId tz;
        // An invalid pref_timezone id falls back to the device zone instead of throwing; tz only
        // changes the displayed spawn text.
        try {
            if (timezone.equals("default"))
                tz = ZoneId.systemDefault();
            else
                tz = ZoneId.of(timezone);
        } catch (Exception e) {
            tz = ZoneId.systemDefault();
        }
        Locale locale = BossTimerUtil.getLocaleForLanguage(App.getInstance().getLanguage());
        String format = "E hh:mm a";
        if (settings.getBoolean("pref_24hour", false)) { // if user has 24 hour mode enabled
            format = "E HH:mm";
        }
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern(format).withLocale(locale);
        // The current time and every spawn time below are taken in the region's game zone, so
        // stored hhmm values are region-local.
        ZonedDateTime now = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region)).withSecond(0);

        Map<String, ?> active = bossTimerSettings.getAll();
        int notifyMinutes = 5;
        for (Map.Entry<String, ?> entry : active.entrySet()) {
            String key = entry.getKey();
            // is a spawn alarm (unique alarms are defined as [day digit] + [hhmm] + [bossId])
            if (key.length() >= 6 && Character.isDigit(key.charAt(0))) {
                // Example key "3221512" gives day 3 (Wednesday in DayOfWeek numbering), hour 22,
                // minute 15 and boss index 12 from position 5 on; a day digit outside 1 to 7 makes
                // DayOfWeek.of throw.
                String day = entry.getKey().substring(0, 1);
                String h = entry.getKey().substring(1, 3);
                String m = entry.getKey().substring(3, 5);

                ZonedDateTime spawnTime = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region));
                spawnTime = spawnTime.with(LocalTime.of(Integer.parseInt(h), Integer.parseInt(m))).withSecond(0);
                int dayIndex = Integer.valueOf(day);
                // If today is not the spawn weekday, or the spawn already passed today, move to
                // the next such weekday; a spawn later today stays on today.
                if (spawnTime.getDayOfWeek() != DayOfWeek.of(dayIndex) || spawnTime.isBefore(now)) {
                    spawnTime = spawnTime.with(TemporalAdjusters.next(DayOfWeek.of(dayIndex)));
                }

                // create the alarm
                Intent intent = new Intent(context, BossTimerNotificationService.class);
                // The spawn text is converted to the user's zone tz and chosen 12- or 24-hour
                // format, while the alarm itself uses the absolute instant.
                intent.putExtra("spawn", dtf.format(spawnTime.withZoneSameInstant(tz)));
                intent.putExtra("name", BossNames.getBossName(context, Integer.parseInt(entry.getKey().substring(5))));
                // The whole key parsed as an int is both the extra and the request code; a key too
                // long for int throws NumberFormatException, which nothing here catches, so the
                // loop stops there.
                intent.putExtra("uniqueid", Integer.parseInt(entry.getKey()));
                PendingIntent pIntent = PendingIntent.getService(context, Integer.parseInt(entry.getKey()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    // The lead time is re-read for each key; an unparsable setting keeps the last
                    // value used, 5 at first.
                    notifyMinutes = Integer.parseInt(settings.getString("pref_bossfetchtime2", "5"));
                } catch (Exception e) {
                    // keep the current lead time
                }
                // repeat once a week
                am.setRepeating(AlarmManager.RTC_WAKEUP, spawnTime.minusMinutes(notifyMinutes).toInstant().toEpochMilli(), 604800000L, pIntent);
            }
        }
        // cancel the old refresh alarm if it is still flagged
        if (settings.getBoolean("1337", false)) {
            Intent intent = new Intent(context, BossTimerRefreshService.class);
            // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when none
            // matches, so nothing is created just to cancel it.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 1337, intent, PendingIntent.FLAG_NO_CREATE);
            if (pIntent != null) {
                am.cancel(pIntent);
                pIntent.cancel();
            }
            // disable
            settings.edit().putBoolean("1337", false).commit();
        }
    }

    // @return number of alarms cleared
    public static int cancelStaleAlarms(Context context, DatabaseHelper database) {
        // Builds the set of spawn keys valid for the region's timetable in "Day:HH:mm:index" form,
        // converts each stored alarm key to the same form, and cancels and deletes those not in
        // the set, counting removals. A missing timetable row or a boss name absent from the JSON
        // makes parsing throw. That exception is caught and printed, and the count so far is
        // returned.
        int count = 0;
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            String region = settings.getString("pref_region", "na");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // build a set of possible current boss uniqueids
            Set<String> currentKeys = new HashSet<>();
            // get data from database
            Cursor result = database.database.rawQuery("SELECT data FROM timetable WHERE region = ?", new String[]{region});
            String data = "";
            if (result.moveToFirst()) {
                data = result.getString(result.getColumnIndex("data"));
            }
            result.close();
            JSONObject spawnData = new JSONObject(data);
            for (int i = 0; i < BossNames.bossNames.length; i++) {
                // Each boss's array is tied to its position i in BossNames.bossNames, and the
                // index must match the key's boss digits as text; e.g. "Wed:22:15" for boss 12
                // becomes "Wed:22:15:12".
                JSONArray spawnTimes = (JSONArray) spawnData.get(BossNames.bossNames[i]);
                if (spawnTimes.length() > 0) {
                    for (int j = 0; j < spawnTimes.length(); j++) {
                        currentKeys.add(spawnTimes.getString(j) + ":" + i);
                    }
                }
            }
            Intent intent = new Intent(context, BossTimerNotificationService.class);
            SharedPreferences sharedPreferences = context.getSharedPreferences("bosstimer", Context.MODE_PRIVATE);
            Map<String, ?> entries = sharedPreferences.getAll();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                String key = entry.getKey();
                // is a spawn alarm (unique alarms are defined as [day digit] + [hhmm] + [bossId])
                if (key.length() >= 6 && Character.isDigit(key.charAt(0))) {
                    // set to day:hh:mm:bossId format
                    String parsed = BossTimerUtil.getDayName(key.substring(0, 1)) + ":" + key.substring(1, 3) + ":" + key.substring(3, 5) + ":" + key.substring(5);
                    if (!currentKeys.contains(parsed)) {
                        // An intent without extras still matches the scheduled one because
                        // PendingIntent lookup ignores extras, and the request code is the same
                        // parsed key.
                        PendingIntent pIntent = PendingIntent.getService(context, Integer.parseInt(key), intent, PendingIntent.FLAG_NO_CREATE);
                        if (pIntent != null) {
                            am.cancel(pIntent);
                            pIntent.cancel();
                        }
                        // Each removal is committed on its own, synchronously, before the count
                        // grows.
                        editor.remove(key).commit();
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }
}
