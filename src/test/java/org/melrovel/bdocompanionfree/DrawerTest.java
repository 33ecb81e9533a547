/*
 * Drives the app's navigation drawers and toolbar actions under Robolectric and checks which
 * screen or outside intent each one starts. Every drawer pick goes through pick, which opens the
 * drawer, fires the item through the NavigationView, steps the close animation, and then takes the
 * single intent that was started. describe turns that intent into a short string, so a whole map
 * of item ids to targets can be compared in one assertion. The default-preferences key "menuPos"
 * is the shared state checked after each pick. Each helper drains the activity's started-intent
 * queue, so a later getNextStartedActivity read only sees the action under test.
 */
package org.melrovel.bdocompanionfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * The same application context backs both fields, so prefs sees what the drawer writes to
     * "menuPos".
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    // job 3 (NavDrawerActivity) and job 21: every drawer item of home opens its screen or outside
    // intent, in-app picks are remembered, the toolbar's settings and notice actions work
    @Test
    public void homeDrawerOpensEveryItemAndToolbarActions() throws Exception {
        // With installedVersion already stored, home opens without its first-start dialog
        // (HomeTest shows the dialog only when the value is absent). That keeps
        // ShadowDialog.getLatestDialog pointing at the notice dialog later on.
        app.getSharedPreferences("settings", 0).edit().putInt("installedVersion", 51).commit();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle();
        // Map equality ignores order, so the insertion order only makes failure output easier to
        // read. Values use describe's format: a short class name plus the "type" extra for in-app
        // screens, "choose" plus the inner action and text for a chooser, and action plus data
        // otherwise.
        Map<Integer, String> expected = new LinkedHashMap<>();
        expected.put(R.id.nav_home, ".MainActivity");
        expected.put(R.id.nav_bosstimer, ".BossTimerActivity");
        expected.put(R.id.nav_craftingcooking, ".CraftingActivity cook");
        expected.put(R.id.nav_craftingalchemy, ".CraftingActivity alch");
        expected.put(R.id.nav_craftingprocessing, ".CraftingActivity proc");
        expected.put(R.id.nav_craftingworkshop, ".CraftingActivity work");
        expected.put(R.id.nav_materialgroup, ".CraftingMaterialgroupActivity");
        expected.put(R.id.nav_enhancement, ".EnhancementActivity");
        expected.put(R.id.nav_failstackcalc, ".FailstackCalcActivity");
        expected.put(R.id.nav_grindingchart, ".GrindingActivity");
        expected.put(R.id.nav_horselist, ".HorseListActivity");
        expected.put(R.id.nav_horsebreeding, ".HorseCalculator");
        expected.put(R.id.nav_horseleveling, ".HorseCalculatorLeveling");
        expected.put(R.id.nav_market, ".MarketActivity");
        expected.put(R.id.nav_map, ".MapActivity");
        expected.put(R.id.nav_settings, ".SettingsActivity");
        expected.put(R.id.nav_about, ".AboutActivity");
        expected.put(R.id.nav_purchase, "android.intent.action.VIEW market://details?id=org.example.bdocompanion");
        expected.put(R.id.nav_share, "choose android.intent.action.SEND I'm using Companion for BDO: https://www.appmaker.example/en/portfolio/companion-for-bdo");
        expected.put(R.id.nav_rate, "android.intent.action.VIEW market://details?id=org.example.bdocompanionfree");
        expected.put(R.id.nav_privacypolicy, "android.intent.action.VIEW https://www.appmaker.example/en/privacy-policy/companion-for-bdo");

        // The drawer menu is flattened one level deep: an entry with a submenu contributes its
        // children instead of itself. For example, a group holding the four crafting entries adds
        // those four items and not the group header.
        Menu menu = ((NavigationView) home.get().findViewById(R.id.nav_view)).getMenu();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            Menu sub = menu.getItem(i).hasSubMenu() ? menu.getItem(i).getSubMenu() : null;
            for (int j = 0; sub != null && j < sub.size(); j++) {
                items.add(sub.getItem(j));
            }
            if (sub == null) {
                items.add(menu.getItem(i));
            }
        }
        Map<Integer, String> opened = new LinkedHashMap<>();
        Intent about = null;
        // The expected remembered pick starts from the stored value (0 when unset) and only moves
        // when a pick opens an in-app screen.
        int remembered = prefs.getInt("menuPos", 0);
        for (MenuItem item : items) {
            Intent started = pick(home.get(), item.getItemId());
            opened.put(item.getItemId(), describe(started));
            // outside intents (no component) leave the remembered pick alone
            remembered = started.getComponent() != null ? item.getItemId() : remembered;
            // Checked after every pick. For example, an outside item picked right after nav_about
            // must still leave nav_about stored.
            assertEquals(remembered, prefs.getInt("menuPos", 0));
            // The exact intent the drawer started for nav_about is kept so the about screen can be
            // opened with it later.
            about = item.getItemId() == R.id.nav_about ? started : about;
        }
        // Because map equality compares key sets, this also fails if the drawer has an item
        // missing from the expected list, or lacks one that is on it.
        assertEquals(expected, opened);
        // a drawer closed without a pick starts nothing, not the last pick again
        closeWithoutPick(home.get());

        clickAction(home.get(), R.id.action_settings);
        assertEquals(".SettingsActivity", describe(shadowOf(home.get()).getNextStartedActivity()));
        clickAction(home.get(), R.id.action_notice);
        // The notice action's dialog is the latest one only because the first-start dialog was
        // suppressed above.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notifications Not Working?", ((TextView) notice.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The negative button is the one expected to start the VIEW intent checked two lines
        // below.
        notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertEquals("android.intent.action.VIEW https://www.appmaker.example/en/android-notifications", describe(shadowOf(home.get()).getNextStartedActivity()));
        home.pause().stop().destroy();

        // the about screen: name, build version, and its drawer marks the remembered pick
        AboutActivity screen = Screens.open(AboutActivity.class, about);
        assertEquals("Companion for BDO", ((TextView) screen.findViewById(R.id.about_name)).getText().toString());
        assertEquals("7.2.0 177 FREE", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
        assertEquals(R.id.nav_about, ((NavigationView) screen.findViewById(R.id.nav_view)).getCheckedItem().getItemId());
    }

    // job 3: the other three drawer bases (BaseActivity, BossTimerMainActivity,
    // CraftingMainActivity) open a picked item and remember it; their toolbar actions work; the
    // store items fall back to the web page without a store app; sync without internet says so
    @Test
    public void otherDrawerBasesOpenItemsAndToolbarActions() throws Exception {
        // AboutActivity stands in for the BaseActivity drawer. Picking the map proves that this
        // base also stores the pick.
        AboutActivity about = Screens.open(AboutActivity.class);
        assertEquals(".MapActivity", describe(pick(about, R.id.nav_map)));
        assertEquals(R.id.nav_map, prefs.getInt("menuPos", 0));
        clickAction(about, R.id.action_settings);
        assertEquals(".SettingsActivity", describe(shadowOf(about).getNextStartedActivity()));
        // With activity checking on, Robolectric throws when a started intent resolves to nothing.
        // The store-scheme intent for rating therefore fails, and only the http intent registered
        // below for the "browser" package can start. That is how the web-page fallback is made
        // observable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.melrovel.bdocompanionfree"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals("android.intent.action.VIEW " + web.getData(), describe(pick(about, R.id.nav_rate)));
        // The rate item is an outside intent, so the earlier map pick stays remembered even on the
        // fallback path.
        assertEquals(R.id.nav_map, prefs.getInt("menuPos", 0));
        closeWithoutPick(about);
        // Turned off again so the later screens in this test can start intents that nothing
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // The crafting screen is opened with a "type" extra, as the drawer itself opens it.
        CraftingActivity crafting = Screens.open(CraftingActivity.class, new Intent(app, CraftingActivity.class).putExtra("type", "cook"));
        assertEquals(".HorseListActivity", describe(pick(crafting, R.id.nav_horselist)));
        assertEquals(R.id.nav_horselist, prefs.getInt("menuPos", 0));
        closeWithoutPick(crafting);
        clickAction(crafting, R.id.action_settings);
        assertEquals(".SettingsActivity", describe(shadowOf(crafting).getNextStartedActivity()));

        // no update check on opening (checked just now), and no connection for the sync action
        app.getSharedPreferences("settings", 0).edit().putLong("version-time-lasttime", System.currentTimeMillis()).commit();
        // A null active network is how "no connection" is presented to the sync action.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // AsyncTask work is held in this paused executor, so nothing in the background runs until
        // runAll. Running it and then idling the main looper delivers the result to the UI thread
        // before the dialog is read.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<BossTimerActivity> timer = Robolectric.buildActivity(BossTimerActivity.class).setup();
        BossTimerActivity boss = timer.get();
        Screens.settle();
        assertEquals(".CraftingActivity work", describe(pick(boss, R.id.nav_craftingworkshop)));
        assertEquals(R.id.nav_craftingworkshop, prefs.getInt("menuPos", 0));
        closeWithoutPick(boss);
        clickAction(boss, R.id.action_settings);
        assertEquals(".SettingsActivity", describe(shadowOf(boss).getNextStartedActivity()));
        clickAction(boss, R.id.action_sync);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertTrue(noInternet.isShowing());
        assertEquals("No Internet", shadowOf(noInternet).getTitle().toString());
        timer.pause().stop().destroy();
    }

    /** Opens the drawer, picks the item through the NavigationView, lets the drawer close. */
    private static Intent pick(Activity activity, int id) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer visible at once, so the item's listener sees
        // an open drawer.
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Each pass advances the drawer's scroller and then the main looper by one 16 ms frame,
        // for at most 100 frames (1.6 s of looper time). The loop stops as soon as the drawer is
        // no longer visible, so work done on close has run before the intent queue is read.
        for (int frame = 0; frame < 100 && drawer.isDrawerVisible(Gravity.START); frame++) {
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Exactly one intent per pick. This second read also leaves the queue empty for the next
        // check.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        return started;
    }

    /** Opens the drawer and closes it again, as back or a swipe does, without picking. */
    private static void closeWithoutPick(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // Both calls skip animation, so the close happens synchronously with no item chosen.
        drawer.closeDrawer(Gravity.START, false);
        Screens.settle();
        // Fails if closing the drawer on its own starts anything, such as the previous pick again.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private static void clickAction(Activity activity, int id) {
        // Settling before the action lets queued main-looper work finish first. Settling after
        // lets the action's own work, such as showing a dialog, complete before the caller reads
        // results.
        Screens.settle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        Screens.settle();
    }

    private static String describe(Intent intent) {
        if (intent == null) {
            // A readable placeholder, so an expected value compared against no intent fails with a
            // clear message.
            return "nothing";
        } else if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // A chooser carries the real intent in EXTRA_INTENT. Only its action and shared text
            // are reported, for example "choose android.intent.action.SEND " followed by the text.
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "choose " + inner.getAction() + " " + inner.getStringExtra(Intent.EXTRA_TEXT);
        } else if (intent.getComponent() != null) {
            String type = intent.getStringExtra("type");
            // The short class name keeps a leading dot for classes in the app's package, e.g.
            // ".CraftingActivity". A "type" extra is appended after a space, giving
            // ".CraftingActivity cook".
            return intent.getComponent().getShortClassName() + (type == null ? "" : " " + type);
        }
        // Outside intents are shown as action plus data URI, e.g. "android.intent.action.VIEW "
        // followed by the URI.
        return intent.getAction() + " " + intent.getData();
    }
}
