/*
 * Gives the activity_main layout a toolbar and a navigation drawer, and maps each drawer pick to
 * another screen, a store or web page, or a share chooser. onCreate sets the theme from
 * pref_nightmode, builds a drawer toggle that also receives the drawer callbacks, and installs a
 * listener that stores the picked id and closes the drawer. onDrawerClosed then launches the
 * matching intent, saves the pick and the list's scroll offset to default shared preferences, and
 * clears the pick. The next onCreate restores both through a post on the menu list. The toolbar
 * menu, inflated from main_crafting, acts only on the settings item.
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;

import org.melrovel.bdocompanionfree.util.LocaleHelper;

/**
 * A pick made before the close callback runs is overwritten by any later pick, so only the last
 * one launches.
 */
public class CraftingMainActivity extends AppCompatActivity {
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Pending drawer pick, where -1 means none; the selection listener writes it and
     * onDrawerClosed consumes it.
     */
    private int selectedItemId = -1;

    /**
     * Hands the superclass the context from LocaleHelper.applyStoredLocale, so later resource
     * lookups in this activity go through it.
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
        // setTheme must come before super.onCreate and setContentView to affect inflation; an
        // unset pref_nightmode defaults to true and selects the dark style.
        final SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
        setTheme(sprefs.getBoolean("pref_nightmode", true) ? R.style.CompanionForBDODark : R.style.CompanionForBDOLight);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        setSupportActionBar(toolbar);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Relies on the NavigationView's first child being a NavigationMenuView; that list
        // supplies the scroll offset saved on close and receives the scroll restored on create.
        final NavigationMenuView menuView = (NavigationMenuView) navigationView.getChildAt(0);

        // The anonymous subclass keeps the toggle's toolbar-icon behaviour while adding keyboard
        // hiding and the launch on close.
        drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called while a drawer is sliding; hides the soft keyboard. */
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                super.onDrawerSlide(view, slideOffset);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // No focused view means no window token, so the keyboard is left alone.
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

                // A close without a pick, such as a swipe or back press, skips both the launch and
                // the preference writes.
                if (selectedItemId != -1) {
                    switch (selectedItemId){
                        case R.id.nav_about:
                            intent = new Intent(getApplicationContext(), AboutActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        // SINGLE_TOP reuses the boss timer if it is already the top activity,
                        // delivering the intent through onNewIntent. The in-app entries below use
                        // CLEAR_TOP, which finishes every activity stacked above an existing
                        // instance of the target.
                        case R.id.nav_bosstimer:
                            intent = new Intent(getApplicationContext(), BossTimerActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            break;
                        // The crafting entries share CraftingActivity and are told apart only by
                        // the "type" extra; alchemy passes "alch" and workshop passes "work".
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
                            // The market link needs a store app; without one,
                            // ActivityNotFoundException is caught and the web listing opens
                            // instead. The flags keep the page out of history and in a separate
                            // task.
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
                            // The policy page goes to the default handler for web links, with the
                            // same flags as the store entries.
                            Uri uri = Uri.parse("https://www.appmaker.example/en/privacy-policy/companion-for-bdo");
                            Intent privacyIntent = new Intent(Intent.ACTION_VIEW, uri);
                            privacyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(privacyIntent);
                            break;
                        case R.id.nav_rate:
                            // Same fallback pattern as purchase, aimed at this free package's own
                            // listing.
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
                            // The send intent is wrapped in a chooser, which replaces intent, so
                            // the user selects a target app every time.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, "Companion for BDO");
                            intent.putExtra(Intent.EXTRA_TEXT, "I'm using Companion for BDO: https://www.appmaker.example/en/portfolio/companion-for-bdo");
                            intent = Intent.createChooser(intent, getString(R.string.title_share));
                            break;
                    }

                    // Purchase, privacy and rate have already started their activities in the
                    // switch and leave intent null, so only the remaining cases start here.
                    if (intent != null) startActivity(intent);

                    // The four external entries are excluded so the saved check mark stays on an
                    // in-app screen. Example: picking map with the list scrolled 120 px stores
                    // menuOffset 120 and the map id as menuPos, and the next create restores both.
                    if (selectedItemId != R.id.nav_purchase && selectedItemId != R.id.nav_share && selectedItemId != R.id.nav_rate &&
                            selectedItemId != R.id.nav_privacypolicy) {
                        // Each commit finishes writing before returning, so the values are stored
                        // before a later onCreate reads them.
                        sprefs.edit().putInt("menuOffset", menuView.computeVerticalScrollOffset()).commit();
                        sprefs.edit().putInt("menuPos", selectedItemId).commit();
                    }
                    // the pick is used once; a later close without a pick starts nothing
                    selectedItemId = -1;
                }
            }
        };
        // The callbacks above fire only because the toggle is registered as a drawer listener.
        drawer.addDrawerListener(drawerToggle);

        // The launch is deferred to onDrawerClosed, after the drawer has fully closed. Returning
        // false does not mark the item checked; the saved menuPos sets the checked item on the
        // next create.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            selectedItemId = menuItem.getItemId();
            drawer.closeDrawers();
            return false;
        });

        // Runs after the menu list's layout so the scroll has content to act on; defaults are
        // nav_home and an offset of 0.
        menuView.post(() -> {
            navigationView.setCheckedItem(sprefs.getInt("menuPos", R.id.nav_home));
            menuView.scrollBy(0, sprefs.getInt("menuOffset", 0));
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the inflated items in the toolbar.
        getMenuInflater().inflate(R.menu.main_crafting, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings is the only item handled here; any other item goes straight to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(settingsIntent);
        }

        // The superclass result is returned for every item, including settings.
        return super.onOptionsItemSelected(item);
    }

    /**
     * drawerToggle is assigned in onCreate, which always runs before this callback.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
}
