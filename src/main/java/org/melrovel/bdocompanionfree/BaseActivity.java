/*
 * Shared base for the app's screens: it applies the stored locale and a dark or light theme,
 * installs one layout with a toolbar and navigation drawer, and routes drawer picks to other
 * screens or to store, share and web actions. A tap only records the chosen menu id and closes the
 * drawer, and the launch happens in onDrawerClosed once the drawer has settled, after which the
 * pending id is reset. For in-app targets the chosen id and the menu's scroll offset go to default
 * preferences, and each new screen's onCreate reads them back to check that item and restore the
 * scroll position.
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

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created in onCreate and synced in onPostCreate, so a subclass must let this onCreate run
     * before the activity reaches onPostCreate.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Menu id tapped in the drawer but not yet acted on, with -1 meaning no pending pick; set by
     * the item listener and consumed and reset in onDrawerClosed.
     */
    private int selectedMenuId = -1;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so resources resolve in the locale stored by LocaleHelper before
        // any view of this activity is inflated.
        super.attachBaseContext(LocaleHelper.applyStoredLocale(base));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Night mode is on when the preference has never been written, because the default here is
        // true.
        boolean darkMode = settings.getBoolean("pref_nightmode", true);
        int style;
        if (darkMode) {
            style = R.style.CompanionForBDODark;
        } else {
            style = R.style.CompanionForBDOLight;
        }
        // The theme must be set before super.onCreate and setContentView so the views below are
        // inflated with it.
        this.setTheme(style);

        super.onCreate(savedInstanceState);
        // The drawer, toolbar and navigation view looked up next all come from this layout, so
        // every subclass has them.
        setContentView(R.layout.activity_main);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        final NavigationView navigationView = findViewById(R.id.nav_view);
        setSupportActionBar(toolbar);

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The NavigationView's first child is taken as its scrolling menu list; its scroll offset
        // is what gets saved and restored, and the cast fails if that child is of another type.
        final NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);

        // The toggle doubles as the drawer listener, so it both drives the toolbar icon and
        // performs the navigation in onDrawerClosed.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Hides the soft keyboard as soon as the drawer starts to move so it does not
                // cover the menu; nothing is done when no view holds focus.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null && inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Called when a drawer has settled in a completely open state.
                super.onDrawerOpened(drawerView);

                // Same keyboard hide as during the slide, run once more when the drawer is fully
                // open.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null && inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Called when a drawer has settled in a completely closed state.
                super.onDrawerClosed(drawerView);

                // Acts only when a menu tap stored an id; closing the drawer by swipe or back
                // leaves it at -1, so nothing is launched.
                if (selectedMenuId != -1) {
                    // Stays null for actions that start their own activity inside the switch
                    // (purchase, rate, privacy policy) and for unknown ids, so the shared
                    // startActivity below skips them.
                    Intent intent = null;

                    switch (selectedMenuId) {
                        case R.id.nav_home:
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            // CLEAR_TOP: if this screen is already in the back stack, the screens
                            // above it are finished and it comes forward instead of a duplicate
                            // being stacked.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_purchase:
                            // Tries the store app's market scheme first; if nothing handles it,
                            // ActivityNotFoundException is caught and the same listing is opened
                            // over http instead.
                            Uri purchaseUri = Uri.parse("market://details?id=org.melrovel.bdocompanion");
                            Intent purchaseIntent = new Intent(Intent.ACTION_VIEW, purchaseUri);
                            // NO_HISTORY keeps the opened screen out of the history stack once the
                            // user navigates away from it.
                            purchaseIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            try {
                                startActivity(purchaseIntent);
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=org.melrovel.bdocompanion")));
                            }
                            break;
                        case R.id.nav_settings:
                            intent = new Intent(getApplicationContext(), SettingsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_about:
                            intent = new Intent(getApplicationContext(), AboutActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_bosstimer:
                            intent = new Intent(getApplicationContext(), BossTimerActivity.class);
                            // Unlike the other screens this one uses SINGLE_TOP: an existing
                            // instance is reused only when it is already on top, otherwise a new
                            // one is created.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            break;
                        case R.id.nav_craftingcooking:
                            intent = new Intent(getApplicationContext(), CraftingActivity.class);
                            // CraftingActivity serves four menu entries; the "type" extra (cook,
                            // alch, proc or work) tells it which one was picked.
                            intent.putExtra("type", "cook");
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_craftingalchemy:
                            intent = new Intent(getApplicationContext(), CraftingActivity.class);
                            intent.putExtra("type", "alch");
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
                        case R.id.nav_grindingchart:
                            intent = new Intent(getApplicationContext(), GrindingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_enhancement:
                            intent = new Intent(getApplicationContext(), EnhancementActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_materialgroup:
                            intent = new Intent(getApplicationContext(), CraftingMaterialgroupActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_share:
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Companion for BDO");
                            shareIntent.putExtra(Intent.EXTRA_TEXT,
                                    "I'm using Companion for BDO: https://www.companion-app.example/en/portfolio/companion-for-bdo");
                            // The chooser wraps the plain-text send intent so the user picks the
                            // target app; it is launched by the shared startActivity below.
                            intent = Intent.createChooser(shareIntent, getString(R.string.title_share));
                            break;
                        case R.id.nav_rate:
                            // Same store-then-http fallback as the purchase entry, but for this
                            // app's own listing.
                            Uri rateUri = Uri.parse("market://details?id=org.melrovel.bdocompanionfree");
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, rateUri);
                            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            try {
                                startActivity(rateIntent);
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=org.melrovel.bdocompanionfree")));
                            }
                            break;
                        case R.id.nav_privacypolicy:
                            Uri policyUri = Uri.parse("https://www.companion-app.example/en/privacy-policy/companion-for-bdo");
                            Intent policyIntent = new Intent(Intent.ACTION_VIEW, policyUri);
                            policyIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                            startActivity(policyIntent);
                            break;
                        case R.id.nav_horseleveling:
                            intent = new Intent(getApplicationContext(), HorseCalculatorLeveling.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_horsebreeding:
                            intent = new Intent(getApplicationContext(), HorseCalculator.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_horselist:
                            intent = new Intent(getApplicationContext(), HorseListActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_market:
                            intent = new Intent(getApplicationContext(), MarketActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_failstackcalc:
                            intent = new Intent(getApplicationContext(), FailstackCalcActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case R.id.nav_map:
                            intent = new Intent(getApplicationContext(), MapActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        default:
                            break;
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }

                    // The four external actions leave the saved state alone, so drawers keep
                    // checking the in-app screen the user is on. Any other id, unknown ones
                    // included, is saved; commit writes synchronously, so the values are stored
                    // before this callback returns and the next screen's onCreate can read them.
                    if (selectedMenuId != R.id.nav_purchase && selectedMenuId != R.id.nav_share && selectedMenuId != R.id.nav_rate && selectedMenuId != R.id.nav_privacypolicy) {
                        settings.edit().putInt("menuOffset", navigationMenuView.computeVerticalScrollOffset()).commit();
                        settings.edit().putInt("menuPos", selectedMenuId).commit();
                    }
                    // the pick is used once; a later close without a pick starts nothing
                    selectedMenuId = -1;
                }
            }
        };
        drawer.addDrawerListener(drawerToggle);

        // A tap only stores the id and starts closing the drawer; returning false keeps
        // NavigationView from checking the item itself, since the checked item is set from the
        // saved preference instead.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            selectedMenuId = menuItem.getItemId();
            drawer.closeDrawers();

            return false;
        });

        // Posted to run after the menu list has been attached and laid out. With nothing saved,
        // the home item is checked and the list is not scrolled.
        navigationMenuView.post(() -> {
            navigationView.setCheckedItem(settings.getInt("menuPos", R.id.nav_home));
            navigationMenuView.scrollBy(0, settings.getInt("menuOffset", 0));
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Every item, settings included, is still passed to the superclass, and its result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
}
