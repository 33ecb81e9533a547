/*
 * Checks the boss-timer rules on timetables built from times relative to the present minute in the
 * chosen region's zone. entries turns those times into the weekday-and-time strings a timetable
 * holds, and emptyTimetable gives every boss an empty list. timetable writes region rows into
 * dl-tm.db and opens them through DatabaseHelper, so SpawnScheduleBuilder reads them as it would a
 * downloaded timetable. The builder and the alarm upkeep take the region from the default
 * preferences, so each test stores the region there before building.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;

@RunWith(RobolectricTestRunner.class)
public class SpawnRulesTest {
    private Context context;
    private SharedPreferences settings;
    private String region;
    private ZonedDateTime now;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        // a spawn kept for 5 minutes is not kept across midnight, so use a region whose day is not just starting
        region = ZonedDateTime.now(ZoneId.of("America/Tijuana")).getHour() == 0 ? "kr" : "na";
        // commit writes at once, so a builder made later in the same test sees this region.
        settings.edit().putString("pref_region", region).commit();
        // Seconds are cut off because the timetable strings hold only minutes; expected times
        // built from this value then compare equal to the times parsed back.
        now = ZonedDateTime.now(BossTimerUtil.getRegionTimeZone(region)).truncatedTo(ChronoUnit.MINUTES);
    }

    // Rule: the next spawn is the coming one, a spawn stays next for 5 minutes, a passed one comes back a week on, also over the week's end.
    @Test
    public void findNextSpawnKeepsFiveMinutesAndWrapsTheWeek() {
        // An hour ago is more than five minutes past, so the spawn an hour ahead is next.
        assertEquals(now.plusHours(1), find(now.minusHours(1), now.plusHours(1)));
        // Two minutes ago is still inside the five-minute hold, so it beats the spawn an hour
        // ahead.
        assertEquals(now.minusMinutes(2), find(now.minusMinutes(2), now.plusHours(1)));
        // Ten minutes ago is past the hold and is the only time, so it returns at the same weekday
        // and time a week on.
        assertEquals(now.minusMinutes(10).plusWeeks(1), find(now.minusMinutes(10)));
        // Three days ago has passed, so the spawn two days ahead beats that time's return four
        // days ahead.
        assertEquals(now.plusDays(2), find(now.minusDays(3), now.plusDays(2)));
        // Both times have passed and return at plus four and plus five days; the nearer one, three
        // days ago plus a week, is picked.
        assertEquals(now.plusDays(4), find(now.minusDays(3), now.minusDays(2)));
        // With no times there is no spawn, and the result is null.
        assertNull(BossTimerUtil.findNextSpawn(new String[0], now, region));
    }

    // Rule: the list holds one row per boss with times in boss order (or by next spawn with priority), headed by the nearest slot and every boss sharing it.
    @Test
    public void spawnListHeadedByNearestSlotAndSortedByPriority() throws Exception {
        // Every boss is present so the timetable parses; the bosses set below get times chosen to
        // test the hold, ties and the week wrap.
        JSONObject data = emptyTimetable();
        data.put("Karanda", new JSONArray(entries(now.minusHours(1), now.plusHours(3))));
        data.put("Kutum", new JSONArray(entries(now.plusHours(1))));
        data.put("Nouver", new JSONArray(entries(now.plusHours(1))));
        data.put("Kzarka", new JSONArray(entries(now.minusMinutes(2))));
        data.put("Quint", new JSONArray(entries(now.minusMinutes(2))));
        data.put("Muraka", new JSONArray(entries(now.minusMinutes(10))));
        DatabaseHelper database = timetable(region, data.toString());

        List<SpawnEntry> list = new SpawnScheduleBuilder(context, database).buildSpawnList();
        assertEquals(SpawnType.HEADER, list.get(0).type);
        // Kzarka and Quint share the nearest slot, two minutes ago and still held, so the header
        // names both; Muraka's ten-minutes-ago spawn is outside the hold.
        assertEquals("(Kzarka Quint)", list.get(0).name);
        assertEquals(now.minusMinutes(2), list.get(0).nextSpawn);
        assertEquals(Arrays.asList("Karanda", "Kutum", "Nouver", "Kzarka", "Quint", "Muraka"), names(list));
        // Karanda's hour-ago time is past the hold, so its next spawn is the one three hours
        // ahead; Muraka's only time wraps to a week on.
        assertEquals(Arrays.asList(now.plusHours(3), now.plusHours(1), now.plusHours(1), now.minusMinutes(2),
                now.minusMinutes(2), now.minusMinutes(10).plusWeeks(1)), nextSpawns(list));
        // Row 6 is the sixth boss and carries index 5, counted from zero without the header.
        assertEquals(5, list.get(6).index);
        // Sorted first so the check does not depend on the order of spawnTimes; the passed time is
        // kept as its return a week on, not dropped.
        List<ZonedDateTime> karanda = new ArrayList<>(Arrays.asList(list.get(1).spawnTimes));
        Collections.sort(karanda);
        assertEquals(Arrays.asList(now.plusHours(3), now.minusHours(1).plusWeeks(1)), karanda);

        // With priority set the rows follow next spawn: the two held spawns, the two at one hour,
        // Karanda at three hours, then Muraka a week on.
        settings.edit().putBoolean("pref_bosspriority", true).commit();
        list = new SpawnScheduleBuilder(context, database).buildSpawnList();
        assertEquals(Arrays.asList(now.minusMinutes(2), now.minusMinutes(2), now.plusHours(1), now.plusHours(1),
                now.plusHours(3), now.minusMinutes(10).plusWeeks(1)), nextSpawns(list));
        // Muraka's wrapped spawn is the latest, so it ends the list at row 6.
        assertEquals("Muraka", list.get(6).name);
        database.close();
    }

    // Rule: an unknown region, bad JSON, a boss missing from the JSON or no times at all give the single error entry, and stale-alarm upkeep then cancels nothing.
    @Test
    public void unreadableScheduleGivesErrorEntry() throws Exception {
        // One row per failure: text that is not JSON, JSON lacking Garmoth though Karanda has a
        // time, and JSON where every boss is empty; "xx" has no row at all.
        JSONObject missing = emptyTimetable();
        missing.remove("Garmoth");
        missing.put("Karanda", new JSONArray(entries(now.plusHours(1))));
        DatabaseHelper database = timetable("bad", "not json", "missing", missing.toString(), "empty", emptyTimetable().toString());
        // A stored alarm key that has to outlive the stale-alarm upkeep run below.
        context.getSharedPreferences("bosstimer", 0).edit().putBoolean("100150", true).commit();
        for (String region : new String[]{"xx", "bad", "missing", "empty"}) {
            settings.edit().putString("pref_region", region).commit();
            List<SpawnEntry> list = new SpawnScheduleBuilder(context, database).buildSpawnList();
            // The region is the assertion message, so a failure names its case.
            assertEquals(region, 1, list.size());
            assertEquals(region, SpawnType.ERROR, list.get(0).type);
            // For the three regions other than "empty", cancelStaleAlarms has to report zero
            // alarms cancelled.
            if (!region.equals("empty")) {
                assertEquals(region, 0, BossTimerUtil.cancelStaleAlarms(context, database));
            }
        }
        // The key is still stored, so none of the upkeep calls removed it.
        assertTrue(context.getSharedPreferences("bosstimer", 0).contains("100150"));
        database.close();
    }

    // Rule: the day names of the timetable and of alarm keys map to weekdays; anything else reads as Sunday.
    @Test
    public void dayNamesMapToWeekdays() {
        // getDayName takes the weekday number as text, 1 for Monday to 7 for Sunday as
        // DayOfWeek.of counts, and parseDayOfWeek has to give that day back.
        for (int day = 1; day <= 7; day++) {
            assertEquals(DayOfWeek.of(day), BossTimerUtil.parseDayOfWeek(BossTimerUtil.getDayName(String.valueOf(day))));
        }
        assertEquals(DayOfWeek.THURSDAY, BossTimerUtil.parseDayOfWeek("Thu"));
        // An unknown name falls back to Sunday rather than failing.
        assertEquals(DayOfWeek.SUNDAY, BossTimerUtil.parseDayOfWeek("Xyz"));
    }

    private ZonedDateTime find(ZonedDateTime... spawns) {
        // Uses the live clock, not the truncated now, so the present is a few seconds into the
        // minute; two minutes ago is then still inside the hold and ten minutes ago outside it.
        return BossTimerUtil.findNextSpawn(entries(spawns).toArray(new String[0]), ZonedDateTime.now(now.getZone()), region);
    }

    // "Mon:HH:MM" entries ordered by weekday then time, as the timetable holds them
    private static List<String> entries(ZonedDateTime... spawns) {
        List<ZonedDateTime> sorted = new ArrayList<>(Arrays.asList(spawns));
        // Sorted by minutes from the week's start, weekday value times 1440 plus the minute of the
        // day: Tuesday 01:30 gives 2 * 1440 + 90 = 2970. Values stay under 8 * 1440, so the
        // subtraction cannot overflow.
        Collections.sort(sorted, (a, b) -> (a.getDayOfWeek().getValue() * 1440 + a.getHour() * 60 + a.getMinute())
                - (b.getDayOfWeek().getValue() * 1440 + b.getHour() * 60 + b.getMinute()));
        List<String> out = new ArrayList<>();
        for (ZonedDateTime spawn : sorted) {
            // Locale.US keeps English short day names such as Mon whatever the default locale is.
            out.add(DateTimeFormatter.ofPattern("EEE:HH:mm", Locale.US).format(spawn));
        }
        return out;
    }

    private static JSONObject emptyTimetable() throws Exception {
        JSONObject data = new JSONObject();
        // An empty array is the form of a boss with no spawns in that region; tests then add times
        // only for the bosses they need.
        for (String boss : BossNames.bossNames) {
            data.put(boss, new JSONArray());
        }
        return data;
    }

    // a downloaded timetable with the given (region, data) rows, opened as the boss timer opens it
    private DatabaseHelper timetable(String... rows) {
        // Rows come in pairs, region then data; an odd count throws when rows[i + 1] is read.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getFileStreamPath("dl-tm.db"), null);
        db.execSQL("CREATE TABLE timetable (region TEXT PRIMARY KEY, data TEXT NOT NULL)");
        for (int i = 0; i < rows.length; i += 2) {
            // Bound arguments keep quotes in the JSON from breaking the statement.
            db.execSQL("INSERT INTO timetable VALUES (?, ?)", new Object[]{rows[i], rows[i + 1]});
        }
        // Closed before DatabaseHelper opens the same file.
        db.close();
        DatabaseHelper database = new DatabaseHelper(context, "tm.db");
        database.copyDatabaseIfNeeded();
        database.open();
        return database;
    }

    private static List<String> names(List<SpawnEntry> list) {
        List<String> out = new ArrayList<>();
        // Skips the header at index 0; an empty list makes subList throw.
        for (SpawnEntry entry : list.subList(1, list.size())) {
            out.add(entry.name);
        }
        return out;
    }

    private static List<ZonedDateTime> nextSpawns(List<SpawnEntry> list) {
        List<ZonedDateTime> out = new ArrayList<>();
        for (SpawnEntry entry : list.subList(1, list.size())) {
            out.add(entry.nextSpawn);
        }
        return out;
    }
}
