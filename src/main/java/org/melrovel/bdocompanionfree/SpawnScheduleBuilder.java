package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.threeten.bp.LocalTime;
import org.threeten.bp.ZonedDateTime;

import java.util.ArrayList;
import java.util.Collections;

import org.melrovel.bdocompanionfree.comparator.EntryDistanceComparator;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.temporal.TemporalAdjusters;

/**
 * Class used to build the spawn schedule.
 */
public class SpawnScheduleBuilder {

    private DatabaseHelper dbHelper;
    private Context context;

    public SpawnScheduleBuilder(Context context, DatabaseHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    /**
     * Analyzes the time table for the current region to build a spawn schedule for the UI.
     * @return the spawn entries, headed by the next spawn, or a single error entry
     */
    public ArrayList<SpawnEntry> buildSpawnList() {
        // Result: one WORLD entry for each boss that has times, and a HEADER entry at index 0. Any
        // exception turns the result into a single ERROR entry.
        ArrayList<SpawnEntry> spawnList = new ArrayList<>();
        try {
            /* initialize shared preferences to retrieve saved data */
            // fetch region;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            String region = prefs.getString("pref_region", "na");

            // fetch database data
            String rawSql;
            // If the region has no row, rawJson stays empty, JSONObject rejects it, and the catch
            // returns the ERROR entry.
            String rawJson = "";
            Cursor cursor;

            rawSql = "SELECT data FROM timetable WHERE region = ?";
            cursor = dbHelper.database.rawQuery(rawSql, new String[]{region});
            if (cursor.moveToFirst()) {
                rawJson = cursor.getString(cursor.getColumnIndex("data"));
            }
            cursor.close();

            JSONObject timetable = new JSONObject(rawJson);
            ZonedDateTime totalNextSpawn = null;
            ZonedDateTime now = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region));

            // Every name in bossNames must be a key in the timetable; a missing key throws and
            // fails the whole list. Each time is split on ':' into a weekday token and two
            // integers.
            for (int i = 0; i < BossNames.bossNames.length; ++i) {
                // retrieve data
                JSONArray bossArray = (JSONArray) timetable.get(BossNames.bossNames[i]);

                // A boss with no times gets no entry. List positions can therefore differ from
                // boss ids, and SpawnEntry.index keeps the id.
                if (bossArray.length() == 0) {
                    continue;
                }

                // retrieve all the times
                String[] spawnTimes = new String[bossArray.length()];

                for (int j = 0; j < bossArray.length(); j++) {
                    spawnTimes[j] = bossArray.getString(j);
                }

                ZonedDateTime[] spawnDates = new ZonedDateTime[bossArray.length()];

                // index of the first spawn on or after today's weekday
                int nextWeekdayIdx = 0;
                for (int j = 0; j < spawnTimes.length; ++j) {
                    String[] timeComponent = spawnTimes[j].split(":");

                    if (BossTimerUtil.parseDayOfWeek(timeComponent[0]).getValue() >= now.getDayOfWeek().getValue()) {
                        nextWeekdayIdx = j;
                        break;
                    }
                }

                /* compute the upcoming date of every spawn time */
                ZonedDateTime nowAtMinute = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region)).withSecond(0);

                for (int j = 0; j < spawnTimes.length; ++j) {
                    String[] timeComponent = spawnTimes[j].split(":");
                    ZonedDateTime parsedDate = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region)).with(LocalTime.of(Integer.parseInt(timeComponent[1]), Integer.parseInt(timeComponent[2])));

                    if (parsedDate.getDayOfWeek() != BossTimerUtil.parseDayOfWeek(timeComponent[0]) || parsedDate.isBefore(nowAtMinute)) {
                        parsedDate = parsedDate.with(TemporalAdjusters.next(BossTimerUtil.parseDayOfWeek(timeComponent[0])));
                    }

                    spawnDates[j] = parsedDate;
                }

                /* start calculating the next spawn */
                ZonedDateTime nextBossSpawn = null;
                ZonedDateTime nextCalculated = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region)).withSecond(0);

                // Runs length + 1 times from nextWeekdayIdx, taking indexes modulo length, so
                // every time is tried once and the starting one once more. Example: 3 times
                // starting at 2 gives j = 2, 3, 4, 5, which reads entries 2, 0, 1, 2.
                for (int j = nextWeekdayIdx; j < spawnTimes.length + nextWeekdayIdx + 1; ++j) {
                    String[] timeComponent = spawnTimes[j % spawnTimes.length].split(":");

                    ZonedDateTime parsedDate = nextCalculated.with(LocalTime.of(Integer.parseInt(timeComponent[1]), Integer.parseInt(timeComponent[2])));

                    /* past the last entry or on another weekday: move to the next matching weekday */
                    if (j == nextWeekdayIdx + spawnTimes.length || parsedDate.getDayOfWeek() != BossTimerUtil.parseDayOfWeek(timeComponent[0])) {
                        parsedDate = parsedDate.with(TemporalAdjusters.next(BossTimerUtil.parseDayOfWeek(timeComponent[0])));
                    } else if (parsedDate.getDayOfWeek() == BossTimerUtil.parseDayOfWeek(timeComponent[0])
                            && parsedDate.isBefore(nowAtMinute.minusMinutes(5L))) {
                        // already passed, continue from this date
                        nextCalculated = parsedDate;
                        continue;
                    }

                    // the first spawn that has not already passed
                    if (parsedDate.isAfter(nowAtMinute.minusMinutes(5L))) {
                        nextBossSpawn = parsedDate;
                        break;
                    }
                    nextCalculated = parsedDate.minusHours(Integer.parseInt(timeComponent[1])).minusMinutes(Integer.parseInt(timeComponent[2]));
                }

                // fulfill the entries
                spawnList.add(new SpawnEntry(i, SpawnType.WORLD, BossNames.getBossName(this.context, i), nextBossSpawn, spawnDates));

                // keep the earliest spawn of all bosses
                if (nextBossSpawn != null && (totalNextSpawn == null || nextBossSpawn.isBefore(totalNextSpawn))) {
                    totalNextSpawn = nextBossSpawn;
                }
            }

            // The throw goes to the catch below and yields the ERROR entry, for example when every
            // boss was skipped or none produced a next spawn.
            if (totalNextSpawn == null) {
                throw new IllegalStateException("Couldn't find next spawn (total).");
            }

            StringBuilder bossNames = new StringBuilder();
            bossNames.append("(");

            for (SpawnEntry entry : spawnList) {
                // Collects every boss whose next spawn matches totalNextSpawn in getDayOfWeek(), getHour() and getMinute(),
                // so bosses sharing a slot are named together.
                if (entry.nextSpawn.getDayOfWeek() == totalNextSpawn.getDayOfWeek() &&
                        entry.nextSpawn.getHour() == totalNextSpawn.getHour() &&
                        entry.nextSpawn.getMinute() == totalNextSpawn.getMinute()) {
                    bossNames.append(entry.name).append(" ");
                }
            }

            // Drops the trailing space: "(Kutum Nouver " becomes "(Kutum Nouver)".
            bossNames = new StringBuilder(bossNames.toString().trim()).append(")");

            /* sort the bosses if priority is enabled */
            if (prefs.getBoolean("pref_bosspriority", false)) {
                // The sort runs before the header is inserted, so the header stays at index 0
                // whatever the comparator does.
                Collections.sort(spawnList, new EntryDistanceComparator());
            }

            /* append bosses to become the header of the list */
            spawnList.add(0, new SpawnEntry(0, SpawnType.HEADER, bossNames.toString(), totalNextSpawn));
        } catch (Exception e) {
            // Discards any partial list so callers see only the ERROR entry.
            e.printStackTrace();
            spawnList.clear();
            spawnList.add(0, new SpawnEntry(0, SpawnType.ERROR, "ERROR"));
        }
        return spawnList;
    }

}
