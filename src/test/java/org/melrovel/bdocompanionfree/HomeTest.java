/*
 * Checks the home screen's clock, day/night countdown, reset timers and war times against values
 * computed independently in expected. It also checks the launcher redirect to the boss timer. The
 * screen's timer runs on wall-clock time, so tick sleeps and idles the main looper until a fresh
 * update lands. It returns the window of epoch seconds in which that update can have been
 * computed. expected is then sampled every 500 ms over that window, and assertShows accepts each
 * group of fields if it matches any one sample. Preferences such as "pref_region" and
 * "installedVersion" are written before setup or before a pause/resume, because home reads them
 * when it starts or resumes.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Duration;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The order matters: indices 0 to 2 are clock, day/night label and countdown, 3 to 6 are the
     * four resets, and 7 to 8 are the two wars. This matches both the list built in expected and
     * the slices in assertShows.
     */
    private static final int[] SHOWN = {R.id.currentTime, R.id.nextType, R.id.nextTime, R.id.dailyTime, R.id.imperialTime,
            R.id.imperialTradingTime, R.id.bsaTime, R.id.war_node, R.id.war_conquest};
    /**
     * The region zone expected for the default North America PC region in the first test.
     */
    private static final ZoneId TIJUANA = ZoneId.of("America/Tijuana");
    /**
     * Node wars are expected every day except Saturday. Saturday alone is used for conquest.
     */
    private static final DayOfWeek[] NODE_DAYS = {DayOfWeek.MONDAY, DayOfWeek.TUESDAY, DayOfWeek.WEDNESDAY,
            DayOfWeek.THURSDAY, DayOfWeek.FRIDAY, DayOfWeek.SUNDAY};

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    // job 2: a first start shows what's new, the clock, the day/night countdown, the resets and the
    // next wars of the region; the bug-report and twitter links start their intents
    @Test
    public void homeShowsClockResetsWarsAndLinks() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // Taken right after setup, so tick waits 1.2 s past the screen's first appearance.
        long opened = System.currentTimeMillis();
        AlertDialog news = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("What's new?", ((TextView) news.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // A first start stores installedVersion 51, which is what later tests preset to suppress
        // the dialog.
        assertEquals(51, app.getSharedPreferences("settings", 0).getInt("installedVersion", 0));
        assertEquals("Region: BDO NORTH AMERICA (PC)", text(home, R.id.region));

        long[] at = tick(home, opened);
        List<List<String>> expected = new ArrayList<>();
        // Sampling every 500 ms over the window gives at least one sample for each whole second a
        // tick can have used. Region offset 0, the system default display zone and the 12-hour
        // pattern match the default preferences.
        for (long ms = at[0] * 1000; ms <= at[1] * 1000; ms += 500) {
            expected.add(expected(home, Instant.ofEpochMilli(ms), 0, TIJUANA, ZoneId.systemDefault(), "E hh:mm a"));
        }
        assertShows(home, expected);

        home.findViewById(R.id.miscReport).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@companion.example", mail.getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals("Companion for BDO - Bug Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        home.findViewById(R.id.miscTwitter).performClick();
        Intent twitter = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals(Uri.parse("https://twitter.com/exampledev"), twitter.getData());

        // formatDuration: the day part only when non-zero, every other part two digits
        assertEquals("1d 01:01:01", home.formatDuration(90061));
        // Worked values: 90061 = 86400 + 3600 + 60 + 1, and 86400 on its own still shows the day
        // part with zero time.
        assertEquals("1d 00:00:00", home.formatDuration(86400));
        assertEquals("01:00:00", home.formatDuration(3600));
        // 65.9 s shows as 00:01:05, so fractions are cut off rather than rounded.
        assertEquals("00:01:05", home.formatDuration(65.9));
        assertEquals("00:00:59", home.formatDuration(59));
        controller.pause().stop().destroy();
    }

    // jobs 2 and 20: 24-hour clock, time zone and keep-awake apply on return to home, a region
    // with a time offset moves the clock and resets, a region change rebuilds the screen, and a
    // region without war times says so; unknown regions fall back to a name and a zone
    @Test
    public void homeFollowsSettingsAndRegions() throws Exception {
        // Presetting installedVersion is what makes the next assertion find no dialog.
        app.getSharedPreferences("settings", 0).edit().putInt("installedVersion", 51).commit();
        prefs.edit().putString("pref_region", "kr").commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Region: BDO KOREA (PC)", text(controller.get(), R.id.region));
        prefs.edit().putBoolean("pref_24hour", true).putString("pref_timezone", "Asia/Tokyo").putBoolean("pref_awake", true).commit();
        // Settings changed while home is open are only expected to take effect after a pause and
        // resume.
        controller.pause().resume();
        MainActivity home = controller.get();
        long[] at = tick(home, System.currentTimeMillis());
        List<List<String>> expected = new ArrayList<>();
        for (long ms = at[0] * 1000; ms <= at[1] * 1000; ms += 500) {
            // The kr region adds 9 hours of offset to the in-game time and resets and keeps its
            // war times in Seoul time. Wars are displayed in the chosen Tokyo zone with a 24-hour
            // pattern.
            expected.add(expected(home, Instant.ofEpochMilli(ms), 9 * 3600, ZoneId.of("Asia/Seoul"), ZoneId.of("Asia/Tokyo"), "E HH:mm"));
        }
        assertShows(home, expected);
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        prefs.edit().putString("pref_region", "ps4-na").commit();
        controller.pause().resume();
        // The region change is expected to recreate the activity. Idling lets the recreation
        // finish, so the old instance is destroyed and controller.get returns the new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isDestroyed());
        home = controller.get();
        assertEquals("Region: BDO NORTH AMERICA (PS4)", text(home, R.id.region));
        tick(home, System.currentTimeMillis());
        assertEquals("Not available for this region, send times to support@companion.example", text(home, R.id.war_node));
        assertEquals("Not available for this region, send times to support@companion.example", text(home, R.id.war_conquest));
        controller.pause().stop().destroy();

        // An unknown region takes the North America PC name but the Bangkok zone, which is the
        // same zone as "th".
        assertEquals("BDO NORTH AMERICA (PC)", BossTimerUtil.getRegionName("unknown"));
        assertEquals(ZoneId.of("Asia/Bangkok"), BossTimerUtil.getRegionTimeZone("unknown"));
        assertEquals(ZoneId.of("Asia/Bangkok"), BossTimerUtil.getRegionTimeZone("th"));
    }

    // job 1: with "start on boss timer" set, the launcher opens the boss timer, marks it in the
    // drawer and closes itself
    @Test
    public void launcherOpensBossTimerWhenSet() throws Exception {
        prefs.edit().putBoolean("pref_bosstimerstartup", true).commit();
        // Marking the update check as just done keeps the launcher from starting one.
        app.getSharedPreferences("settings", 0).edit().putLong("version-time-lasttime", System.currentTimeMillis()).commit();
        // Resolving the launcher intent through the package manager proves that the launch entry
        // is EntryActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(EntryActivity.class.getName(), launch.getComponent().getClassName());
        EntryActivity entry = Screens.open(EntryActivity.class, launch);
        assertTrue(entry.isFinishing());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(BossTimerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // The boss timer is built from the exact intent the launcher started, flags included.
        ActivityController<BossTimerActivity> controller = Robolectric.buildActivity(BossTimerActivity.class, next).setup();
        Screens.settle();
        BossTimerActivity timer = controller.get();
        assertEquals("Boss Timer", timer.getTitle().toString());
        assertEquals(R.id.nav_bosstimer, ((NavigationView) timer.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
        controller.pause().stop().destroy();
    }

    /** Waits for a tick of the screen's timer computed after 'after' + 1.2 s; returns the epoch seconds it can have run between. */
    private static long[] tick(Activity home, long after) throws InterruptedException {
        // Real time has to pass because the screen's timer follows the wall clock. Idling between
        // sleeps lets its posted updates run.
        while (System.currentTimeMillis() < after + 1200) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One second of slack before this point covers an update computed just as the wait ended.
        long from = Instant.now().getEpochSecond() - 1;
        shadowOf(Looper.getMainLooper()).idle();
        TextView clock = home.findViewById(R.id.currentTime);
        // Clearing the clock means a non-empty text can only come from an update written after
        // this point. The loop then waits up to 250 × 20 ms = 5 s for it.
        clock.setText("");
        for (int i = 0; i < 250 && clock.length() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new long[]{from, Instant.now().getEpochSecond() + 1};
    }

    /**
     * What home shows at the given time: one in-game cycle is 14400 s, 12000 s of day (07:00 to
     * 22:00) and 2400 s of night; daily reset at midnight, imperial every 3 h, trading every 4 h,
     * BSA at 05:00 (offset: region seconds added); wars at 21:00 region time, the next one until
     * five minutes after its start.
     */
    private static List<String> expected(MainActivity home, Instant at, long offset, ZoneId region, ZoneId display, String pattern) {
        // Seconds since midnight, region time plus offset. floorMod keeps the value in 0 to 86399
        // for any input.
        long day = Math.floorMod(at.getEpochSecond() + offset, 86400);
        // Shifts the 14400 s cycle so that 0 is in-game 07:00. Seconds 0 to 11999 are day and
        // 12000 to 14399 are night.
        long cycle = (day + 13200) % 14400;
        // Day maps 12000 s onto 15 hours from 07:00. Night maps 2400 s onto 9 hours, counted from
        // 0 and shifted next. Example: day = 0 gives cycle 13200, which is night, and (1200 /
        // 2400) × 9 = 4.5.
        double hours = cycle < 12000 ? (cycle / 12000D) * 15 + 7 : ((cycle - 12000) / 2400D) * 9;
        if (cycle >= 12000) {
            // Night begins at 22:00, so 0 to 2 become 22 to 24 and the rest wrap past midnight.
            // The 4.5 from the example becomes 2.5, shown as "02:30 AM", with "Day in" 1200 s.
            hours = hours < 2 ? hours + 22 : hours - 2;
        }
        int hour = (int) hours;
        int minute = (int) ((hours % 1) * 60);
        List<String> texts = new ArrayList<>(Arrays.asList(
                String.format(Locale.US, "%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute, hour < 12 ? "AM" : "PM"),
                cycle < 12000 ? "Night in" : "Day in",
                home.formatDuration(cycle < 12000 ? 12000 - cycle : 14400 - cycle),
                home.formatDuration(86400 - day),
                home.formatDuration(10800 - day % 10800),
                home.formatDuration(14400 - day % 14400),
                home.formatDuration(86400 - Math.floorMod(day - 18000, 86400))));
        ZonedDateTime now = at.atZone(region);
        DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern, Locale.US);
        for (DayOfWeek[] days : new DayOfWeek[][]{NODE_DAYS, {DayOfWeek.SATURDAY}}) {
            // For each day set, walks forward from yesterday to the first 21:00 region-time war on
            // an allowed day that began less than five minutes ago. Every week contains such a
            // day, so the loop always ends.
            for (int d = -1; ; d++) {
                ZonedDateTime war = now.toLocalDate().plusDays(d).atTime(21, 0).atZone(region);
                if (Arrays.asList(days).contains(war.getDayOfWeek()) && war.isAfter(now.minusMinutes(5))) {
                    // The war is shown in the display zone, while its countdown is measured from
                    // the region-time instant.
                    texts.add(format.format(war.withZoneSameInstant(display)) + " / " + home.formatDuration(Duration.between(now, war).getSeconds()));
                    break;
                }
            }
        }
        return texts;
    }

    /** Clock, resets and wars are each read once a tick: each group matches one of the expected times. */
    private static void assertShows(Activity home, List<List<String>> expected) {
        List<String> shown = shown(home);
        // Clock, resets and wars are read at possibly different ticks, so each group may match a
        // different sample, but every field within a group must come from the same one.
        for (int[] group : new int[][]{{0, 3}, {3, 7}, {7, 9}}) {
            boolean found = false;
            for (List<String> texts : expected) {
                found |= texts.subList(group[0], group[1]).equals(shown.subList(group[0], group[1]));
            }
            assertTrue(shown + " not in " + expected, found);
        }
    }

    private static List<String> shown(Activity home) {
        List<String> texts = new ArrayList<>();
        for (int id : SHOWN) {
            texts.add(text(home, id));
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
