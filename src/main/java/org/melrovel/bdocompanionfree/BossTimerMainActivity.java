/*
 * Gives the activity_main layout a toolbar and a navigation drawer, and turns each drawer pick
 * into another screen, a store or web page, or a share chooser. onCreate sets the theme from a
 * preference, builds a drawer toggle that also receives the drawer callbacks, and installs a
 * selection listener that only records the picked id and closes the drawer. The launch waits for
 * onDrawerClosed. That callback reads the id, starts the matching intent, saves the pick and the
 * list's scroll offset to default shared preferences, and clears the pick. A post on the menu list
 * restores both on the next create, and the toolbar menu adds sync, settings and a notification
 * help dialog.
 */
package org.melrovel.bdocompanionfree;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import org.melrovel.bdocompanionfree.util.LocaleHelper;

/**
 * Only one drawer pick is pending at a time; a second pick before the close callback simply
 * overwrites the first.
 */
public class BossTimerMainActivity extends AppCompatActivity {
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Id of the drawer item picked but not yet acted on, with -1 meaning none is pending; the
     * selection listener sets it and onDrawerClosed reads and resets it.
     */
    private int selectedItemId = -1;

    /**
     * Passes the context returned by LocaleHelper.applyStoredLocale to the superclass, so every
     * resource this activity resolves afterwards goes through that context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyStoredLocale(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views inflate with it;
        // a missing pref_nightmode reads as true, which picks the dark style.
        final SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(sprefs.getBoolean("pref_nightmode", true) ? R.style.CompanionForBDODark : R.style.CompanionForBDOLight);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Takes the NavigationView's first child as its menu list, and the cast requires that
        // child to be a NavigationMenuView; the list is used both to read the scroll offset on
        // close and to restore it on create.
        final NavigationMenuView menuView = (NavigationMenuView) navigationView.getChildAt(0);

        // Subclassing the toggle lets one object both drive the toolbar's drawer icon and receive
        // the drawer callbacks below.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called while a drawer is sliding; hides the soft keyboard. */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // With nothing focused there is no window token to pass, so the keyboard call is
                // skipped.
                if (getCurrentFocus() != null && inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null && inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            /** Called when a drawer has settled in a completely closed state; opens the selected entry. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                Intent intent = null;

                // Closing the drawer by swipe or back leaves the pick at -1, so nothing is
                // launched and nothing is saved.
                if (selectedItemId != -1) {
                    switch (selectedItemId){
                        case R.id.nav_about:
                            intent = new Intent(getApplicationContext(), AboutActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        // The boss timer uses SINGLE_TOP: if it is already on top of the stack,
                        // that instance is reused and gets the intent through onNewIntent. The
                        // other screens use CLEAR_TOP, which finishes every activity above an
                        // existing instance of the target.
                        case R.id.nav_bosstimer:
                            intent = new Intent(getApplicationContext(), BossTimerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            break;
                        // The four crafting entries all open CraftingActivity and differ only in
                        // the "type" extra; the cooking entry, for example, passes "cook".
                        case R.id.nav_craftingalchemy:
                            intent = new Intent(getApplicationContext(), CraftingActivity.class);
                            intent.putExtra("type", "alch");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_craftingcooking:
                            intent = new Intent(getApplicationContext(), CraftingActivity.class);
                            intent.putExtra("type", "cook");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_craftingprocessing:
                            intent = new Intent(getApplicationContext(), CraftingActivity.class);
                            intent.putExtra("type", "proc");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_craftingworkshop:
                            intent = new Intent(getApplicationContext(), CraftingActivity.class);
                            intent.putExtra("type", "work");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_enhancement:
                            intent = new Intent(getApplicationContext(), EnhancementActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_failstackcalc:
                            intent = new Intent(getApplicationContext(), FailstackCalcActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_grindingchart:
                            intent = new Intent(getApplicationContext(), GrindingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_home:
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_horsebreeding:
                            intent = new Intent(getApplicationContext(), HorseCalculator.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_horseleveling:
                            intent = new Intent(getApplicationContext(), HorseCalculatorLeveling.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_horselist:
                            intent = new Intent(getApplicationContext(), HorseListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_map:
                            intent = new Intent(getApplicationContext(), MapActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_market:
                            intent = new Intent(getApplicationContext(), MarketActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_materialgroup:
                            intent = new Intent(getApplicationContext(), CraftingMaterialgroupActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_purchase:
                            // The market scheme needs an installed store app, and the flags keep
                            // the store page out of this app's history and in a task of its own.
                            // If no app handles the scheme, startActivity throws
                            // ActivityNotFoundException and the catch opens the same listing as a
                            // web page instead.
                            Uri purchaseUri = Uri.parse("market://details?id=org.example.bdocompanion");
                            Intent purchaseIntent = new Intent(Intent.ACTION_VIEW, purchaseUri);
                            purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(purchaseIntent);
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=org.example.bdocompanion")));
                            }
                            break;
                        case R.id.nav_privacypolicy:
                            // Opens the policy page in whatever app handles web links, with the
                            // same no-history, separate-task flags as the store entries.
                            Uri uri = Uri.parse("https://www.appmaker.example/en/privacy-policy/companion-for-bdo");
                            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, uri);
                            privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(privacyIntent);
                            break;
                        case R.id.nav_rate:
                            // Uses the same store-then-web fallback as the purchase entry, but
                            // points at the listing for this package's own id.
                            Uri rateUri = Uri.parse("market://details?id=org.example.bdocompanionfree");
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
                            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(rateIntent);
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=org.example.bdocompanionfree")));
                            }
                            break;
                        case R.id.nav_settings:
                            intent = new Intent(getApplicationContext(), SettingsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_share:
                            // Wraps the plain-text send in a chooser so the user picks a target
                            // app each time; the chooser replaces intent and is what gets started
                            // below.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Companion for BDO");
                            intent.putExtra(Intent.EXTRA_TEXT, "I'm using Companion for BDO: https://www.appmaker.example/en/portfolio/companion-for-bdo");
                            intent = Intent.createChooser(intent, getString(R.string.title_share));
                            break;
                    }

                    // Only cases that assign intent start here; purchase, privacy and rate start
                    // their own activities inside the switch and leave it null.
                    if (intent != null) startActivity(intent);

                    // External entries are not saved, so the checked item and scroll stay on the
                    // last in-app screen. For example, picking settings with the list scrolled 240
                    // px saves menuOffset 240 and the settings id as menuPos, and the next
                    // onCreate checks that item and scrolls back by 240.
                    if (selectedItemId != R.id.nav_purchase && selectedItemId != R.id.nav_share && selectedItemId != R.id.nav_rate &&
                            selectedItemId != R.id.nav_privacypolicy) {
                        // commit writes before it returns, so both values are stored before any
                        // later onCreate reads them.
                        sprefs.edit().putInt("menuOffset", menuView.computeVerticalScrollOffset()).commit();
                        sprefs.edit().putInt("menuPos", selectedItemId).commit();
                    }
                    // the pick is used once; a later close without a pick starts nothing
                    selectedItemId = -1;
                }
            }
        };
        // Registering the toggle as a drawer listener is what makes the three callbacks above run.
        drawer.addDrawerListener(drawerToggle);

        // The listener only records the pick and starts closing; the launch happens in
        // onDrawerClosed once the drawer has fully closed. Returning false leaves the item
        // unchecked for now, and the checked state comes from the saved menuPos on the next
        // create.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            selectedItemId = menuItem.getItemId();
            drawer.closeDrawers();
            return false;
        });

        // Posting defers the restore until the menu list has been laid out, so scrollBy has
        // content to move; with nothing saved, it checks nav_home and scrolls by 0.
        menuView.post(() -> {
            navigationView.setCheckedItem(sprefs.getInt("menuPos", R.id.nav_home));
            menuView.scrollBy(0, sprefs.getInt("menuOffset", 0));
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated items show in the toolbar.
        getMenuInflater().inflate(R.menu.main_bosstimer, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each sync tap creates a new UpdateChecker bound to this activity and calls
        // downloadUpdate on it.
        if (item.getItemId() == R.id.action_sync) {
            UpdateChecker updateChecker = new UpdateChecker(this);
            updateChecker.downloadUpdate();
        } else if (item.getItemId() == R.id.action_settings) {
            Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(settingsIntent);
        } else if (item.getItemId() == R.id.action_notice) {
            // The dialog is not cancelable, so it closes only through one of its two buttons; Read
            // More opens the help page with the same flags as the other external links.
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle("Notifications Not Working?");
            dlg.setMessage("Some Android devices restrict the delivery of notifications. " +
                    "You can click on 'Read More' for information on how to disable it.");
            dlg.setNegativeButton("Read More", (dialogInterface, i) -> {
                Uri noticeUri = Uri.parse("https://www.appmaker.example/en/android-notifications");
                Intent intent = new Intent(Intent.ACTION_VIEW, noticeUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            });
            dlg.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
            dlg.setCancelable(false);
            dlg.show();
        }

        // Every branch falls through to the superclass, so its return value is what the menu
        // system receives for all items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * onCreate runs before this, so drawerToggle is already assigned when syncState is called.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
}
