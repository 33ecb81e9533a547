/*
 * Exercises the settings screen through its preference fragment. click() finds a preference's row
 * in the fragment's list and taps it, choose() picks an entry in the list dialog that opens, and
 * each step is settled before shared preferences, started intents or scheduled alarms are checked.
 * The second test changes the default locale, so the device locale is captured when the class
 * loads and put back after each test. Its last part calls the locale helper directly with no
 * stored language to see which code it stores.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.melrovel.bdocompanionfree.util.LocaleHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.TextStyle;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Captured once at class load, before any test changes the default.
     */
    private static final Locale DEVICE = Locale.getDefault();

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @After
    public void restoreLocale() {
        Locale.setDefault(DEVICE);
    }

    // job 20: the settings screen holds every setting the app reads, labels the time zones,
    // shows the build version, opens its links, stores "start on boss timer" and reschedules a
    // boss alarm when the alarm lead time changes
    @Test
    public void settingsShowLinksAndRescheduleAlarms() {
        // Seeded before the screen opens so that changing the lead time has exactly one stored
        // boss alarm to reschedule; its key comes back as the alarm's "uniqueid" extra.
        app.getSharedPreferences("bosstimer", 0).edit().putBoolean("121000", true).commit();
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        // Passing the key as the message names any preference the screen lacks.
        for (String key : new String[]{"pref_nightmode", "pref_language", "pref_region", "pref_timezone", "pref_24hour", "pref_awake",
                "pref_bossfetchtime2", "pref_bosspriority", "pref_bosstimerstartup", "pref_notice", "pref_twitter", "pref_feedback"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        // A null fallback would fail these checks, so the defaults must already be stored once the
        // screen is open.
        assertEquals("default", prefs.getString("pref_timezone", null));
        assertEquals("na", prefs.getString("pref_region", null));
        assertEquals("5", prefs.getString("pref_bossfetchtime2", null));
        assertEquals("7.2.0 177 FREE", screen.findPreference("pref_buildversion").getSummary().toString());

        CharSequence[] labels = ((ListPreference) screen.findPreference("pref_timezone")).getEntries();
        String[] names = settings.getResources().getStringArray(R.array.timezones_entries);
        String[] zones = settings.getResources().getStringArray(R.array.timezones_values);
        assertEquals("System time zone", labels[0].toString());
        // Starts at 1 because entry 0, the system label, has no zone ID; every other label is the
        // zone's short US name in parentheses, then the entry name.
        for (int i = 1; i < labels.length; i++) {
            assertEquals("(" + ZoneId.of(zones[i]).getDisplayName(TextStyle.SHORT, Locale.US) + ") " + names[i], labels[i].toString());
        }

        click(screen, "pref_notice");
        // getNextStartedActivity() removes the intent it returns, so each check sees only the
        // intent that its own click started.
        assertEquals("http://github.com/example-dev/companion-for-bdo-translation", shadowOf(settings).getNextStartedActivity().getDataString());
        click(screen, "pref_twitter");
        assertEquals("https://twitter.com/exampledev", shadowOf(settings).getNextStartedActivity().getDataString());
        click(screen, "pref_feedback");
        // The feedback tap starts a wrapper intent that holds the mail intent in EXTRA_INTENT; for
        // a mailto address the scheme-specific part is the address itself.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("support@developer.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Companion for BDO [Feedback]", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        click(screen, "pref_bosstimerstartup");
        assertTrue(prefs.getBoolean("pref_bosstimerstartup", false));

        // the stored alarm (key: weekday 1, 21:00, boss 0) now fires ten minutes before Monday
        // 21:00 in the region's zone, once a week
        click(screen, "pref_bossfetchtime2");
        // Entry 3 of the lead time list stores "10", ten minutes, which is the 600 seconds added
        // back below.
        choose(3);
        assertEquals("10", prefs.getString("pref_bossfetchtime2", null));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        ZonedDateTime spawn = Instant.ofEpochMilli(alarm.getTriggerAtMs()).plusSeconds(600).atZone(ZoneId.of("America/Tijuana"));
        assertEquals(DayOfWeek.MONDAY, spawn.getDayOfWeek());
        assertEquals("21:00", spawn.toLocalTime().toString());
        // 660,000 ms is eleven minutes and 604,800,000 ms is seven days, so the trigger is the
        // next weekly spawn, not one far in the past or future; the same seven days is the repeat
        // interval.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() - 660000L);
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 604800000L);
        assertEquals(604800000L, alarm.getIntervalMs());
        // The saved intent inside the alarm's PendingIntent carries the stored key 121000.
        assertEquals(121000, shadowOf(alarm.operation).getSavedIntent().getIntExtra("uniqueid", 0));
    }

    // job 20: night mode and language restart the app from its launcher; the language applies to
    // the next screen; with none stored, the device language is taken (zh_TW before its name)
    @Test
    public void nightModeAndLanguageRestartApp() {
        SettingsActivity settings = Screens.open(SettingsActivity.class);
        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        click(screen, "pref_nightmode");
        // The default read here is true, so one tap turns night mode off.
        assertEquals(false, prefs.getBoolean("pref_nightmode", true));
        // The restart targets EntryActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the settings
        // screen, which is why that screen is opened again below.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());

        settings = Screens.open(SettingsActivity.class);
        screen = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_frame);
        click(screen, "pref_language");
        // Entry 1 of the language list stores "de" and also sets the default locale, which the
        // next screen's configuration then uses.
        choose(1);
        assertEquals("de", prefs.getString("pref_language", null));
        assertEquals(EntryActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Locale.GERMAN, Locale.getDefault());
        AboutActivity next = Screens.open(AboutActivity.class);
        assertEquals("de", next.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // With no stored language, applyStoredLocale takes the default locale and stores its code,
        // so a German device gives "de".
        prefs.edit().remove("pref_language").commit();
        Locale.setDefault(Locale.GERMANY);
        LocaleHelper.applyStoredLocale(app);
        assertEquals("de", prefs.getString("pref_language", null));
        prefs.edit().remove("pref_language").commit();
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        Context chinese = LocaleHelper.applyStoredLocale(app);
        // Traditional Chinese is stored in resource-qualifier form, and the returned context's
        // configuration uses that locale.
        assertEquals("zh-rTW", prefs.getString("pref_language", null));
        assertEquals(Locale.TRADITIONAL_CHINESE, chinese.getResources().getConfiguration().getLocales().get(0));
        // a device locale with its script, as newer Android gives it
        prefs.edit().remove("pref_language").commit();
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        LocaleHelper.applyStoredLocale(app);
        // The script part does not change the result: the stored code keeps only language and
        // region.
        assertEquals("zh-rCN", prefs.getString("pref_language", null));
    }

    /** Taps an entry of the list dialog that is open. */
    private static void choose(int position) {
        // The click passes a null view and id 0, so only the position picks the entry; settling
        // lets the choice's effects run before the caller checks them.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, position, 0);
        Screens.settle();
    }

    /** Taps the preference in the settings list. */
    private static void click(PreferenceFragment screen, String key) {
        ListView list = screen.getView().findViewById(android.R.id.list);
        Preference preference = screen.findPreference(key);
        // The row is found by comparing each adapter item to the preference object itself; a key
        // with no row ends in the error below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, 0);
                Screens.settle();
                return;
            }
        }
        throw new AssertionError(key + " not listed");
    }
}
