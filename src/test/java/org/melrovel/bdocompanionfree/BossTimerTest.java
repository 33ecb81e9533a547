/*
 * Checks the boss timer screen against the timetable stored in the app's tm.db for region "na". It
 * sets the timezone, 24-hour and priority preferences, opens the screen, and works out each listed
 * boss's nearest entry with wait(). It then compares each row's text, the row order and the header
 * summary. Next it drives the main looper until the header clock fills in and then changes.
 * Finally it advances the looper past the nearest wait and checks which names carry the mark. The
 * expected values use "now" in America/Tijuana, the same zone the test writes to the preferences.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BossTimerTest {
    /**
     * Suffix of a space plus one code point that the screen adds to a boss name when its spawn
     * arrives; it is stripped before the name is used as a timetable key.
     */
    private static final String MARK = " " + new String(Character.toChars(0x1F6A8));

    // Job 4: each boss shows its nearest bundled spawn, sorted by priority, the nearest slot heads the list with the
    // region and a running clock, and its bosses are marked when it comes.
    @Test
    public void listsNextSpawnsUnderNearestAndMarksCurrentBoss() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // These preferences are committed before the screen opens, so the first list it builds
        // already uses this zone, the 24-hour format and priority sorting.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_timezone", "America/Tijuana")
                .putBoolean("pref_24hour", true).putBoolean("pref_bosspriority", true).commit();
        context.getSharedPreferences("settings", 0).edit().putLong("version-time-lasttime", System.currentTimeMillis()).commit();
        BossTimerActivity activity = Screens.open(BossTimerActivity.class);
        ZonedDateTime now = ZonedDateTime.now(ZoneId.of("America/Tijuana"));
        JSONObject timetable = bundledTimetable(context);

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // One header row comes first, followed by one row for each boss name.
        assertEquals(1 + BossNames.bossNames.length, list.getChildCount());
        View header = list.getChildAt(0);
        assertEquals("Region: BDO NORTH AMERICA (PC)", text(header, R.id.bossRegion));
        List<String> names = new ArrayList<>();
        List<Integer> waits = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            String name = text(list.getChildAt(i), R.id.rowBosstimerName).replace(MARK, "");
            JSONArray entries = timetable.getJSONArray(name);
            String nearest = entries.getString(0);
            // Linear scan for the smallest wait; the strict comparison keeps the earlier entry on
            // a tie.
            for (int j = 1; j < entries.length(); j++) {
                if (wait(entries.getString(j), now) < wait(nearest, now)) {
                    nearest = entries.getString(j);
                }
            }
            // The row shows the entry with its first colon turned into a space, so "Mon:14:00" is
            // expected as "Mon 14:00".
            assertEquals(name, nearest.replaceFirst(":", " "), text(list.getChildAt(i), R.id.rowBosstimerData));
            names.add(name);
            waits.add(wait(nearest, now));
        }
        List<Integer> sorted = new ArrayList<>(waits);
        Collections.sort(sorted);
        // The waits read from top to bottom must already be in ascending order, which shows the
        // list is sorted by time to spawn.
        assertEquals(sorted, waits);
        List<String> first = new ArrayList<>();
        for (String boss : BossNames.bossNames) {
            // Collects every boss whose wait equals the head row's wait, in BossNames order rather
            // than list order, because the header names them in that order.
            if (waits.get(names.indexOf(boss)).equals(waits.get(0))) {
                first.add(boss);
            }
        }
        // Expected header text: the head row's time followed by the names due in that slot, in
        // parentheses and separated by spaces.
        String nearestSlot = text(list.getChildAt(1), R.id.rowBosstimerData) + " (" + String.join(" ", first) + ")";
        assertEquals(nearestSlot, text(header, R.id.bossTotalNearestSpawn));

        // Polls for up to 3 real seconds, idling the main looper every 50 ms, until the clock text
        // appears; the loop also stops at the deadline, and the match below then decides.
        for (long end = System.currentTimeMillis() + 3000; text(header, R.id.currentTime).isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String clock = text(header, R.id.currentTime);
        // Expects a three-letter day, a 24-hour time with seconds and a zone in parentheses, such
        // as "Mon 14:05:09 (...)".
        assertTrue(clock, clock.matches("[A-Z][a-z]{2} \\d\\d:\\d\\d:\\d\\d \\(.+\\)"));
        // A second poll waits for the text to change, which shows the clock keeps ticking instead
        // of being set once.
        for (long end = System.currentTimeMillis() + 3000; clock.equals(text(header, R.id.currentTime)) && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotEquals(clock, text(header, R.id.currentTime));

        // Advances the looper clock by the head wait plus one minute; the wait can be as low as -5
        // for a spawn that has just passed, so max(0, ...) keeps the step at one minute or more.
        // For example, a wait of 12 gives a 13-minute step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(Math.max(0, waits.get(0)) + 1));
        for (int i = 1; i < list.getChildCount(); i++) {
            String name = names.get(i - 1);
            assertEquals(first.contains(name) ? name + MARK : name, text(list.getChildAt(i), R.id.rowBosstimerName));
        }
        // The header's nearest-slot text must be unchanged after the spawn time has passed.
        assertEquals(nearestSlot, text(header, R.id.bossTotalNearestSpawn));
    }

    // minutes from now to an entry "Day:HH:MM" of the region's week; a spawn stays ahead for 5 minutes after it passed
    private static int wait(String entry, ZonedDateTime now) {
        // The list index matches getDayOfWeek().getValue() - 1, because Monday is 1 in both
        // schemes.
        List<String> days = Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun");
        String[] parts = entry.split(":");
        // Minutes since Monday 00:00; for example "Tue:09:58" is 1*1440 + 9*60 + 58 = 2038.
        int at = days.indexOf(parts[0]) * 1440 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
        int current = (now.getDayOfWeek().getValue() - 1) * 1440 + now.getHour() * 60 + now.getMinute();
        // Wraps over the 10080-minute week with a 5-minute grace. At Tue 10:00 (2040), "Tue:09:58"
        // gives floorMod(3) - 5 = -2, so it is still ahead. "Tue:09:54" gives floorMod(-1) - 5 =
        // 10074, so it moves to next week.
        return Math.floorMod(at - current + 5, 7 * 1440) - 5;
    }

    private static JSONObject bundledTimetable(Context context) throws Exception {
        // Opens tm.db read-only from the app's private files directory; this runs after the screen
        // has opened.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getFileStreamPath("tm.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor row = db.rawQuery("SELECT data FROM timetable WHERE region = ?", new String[]{"na"})) {
            // Only the first row is read; its data column is parsed as an object that maps each
            // boss name to an array of "Day:HH:MM" entries.
            row.moveToFirst();
            return new JSONObject(row.getString(0));
        } finally {
            db.close();
        }
    }

    private static String text(View row, int id) {
        // The id must resolve to a TextView inside the given row.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
