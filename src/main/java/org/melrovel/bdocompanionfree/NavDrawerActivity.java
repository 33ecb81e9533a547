/*
 * Base for the drawer screens: it applies the stored locale before the context is attached, picks
 * the light or dark theme from the night-mode preference before the layout is inflated, and wires
 * a drawer toggle that hides the soft keyboard while the drawer moves. A menu tap passes through
 * the selectedNavId field to onDrawerClosed, which starts a screen, a store page, a share chooser
 * or a browser. The options menu offers settings and a dialog about blocked notifications.
 */
package org.melrovel.bdocompanionfree;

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
 * Base activity for screens with the navigation drawer. A tap only records the item; the matching
 * screen is started later, when the toggle's onDrawerClosed callback runs. The last in-app item and the menu's
 * scroll offset are kept in the default preferences so the next screen can restore them.
 */
public class NavDrawerActivity extends AppCompatActivity {

    /**
     * attachBaseContext runs before onCreate, so the context returned by
     * LocaleHelper.applyStoredLocale is already in place for every resource lookup this activity
     * makes, including the theme and layout.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyStoredLocale(base));
    }

    // for the drawer effect
    private ActionBarDrawerToggle drawerToggle;

    // keeps track of the last selected nav so we don't spawn more than one at a time.
    private int selectedNavId = -1;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        //restore the preferred theme
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme must come before super.onCreate and setContentView, or the inflated views would
        // not use it; when the preference has never been set, the default of true selects the dark
        // theme.
        setTheme(prefs.getBoolean("pref_nightmode", true) ? R.style.CompanionForBDODark : R.style.CompanionForBDOLight);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Every subclass shares activity_main, so each drawer screen must provide these toolbar,
        // nav_view and drawer_layout ids.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        setSupportActionBar(toolbar);

        //we need to modify the drawerlayout for the menu
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The menu list is taken as the NavigationView's first child; menuView is read for its
        // scroll offset when a pick is saved and scrolled when the pick is restored.
        final NavigationMenuView menuView = (NavigationMenuView) navigationView.getChildAt(0);

        //animated toggle for navdrawer
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // hides keyboard if opened
                InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus is null when no view holds focus, and getSystemService may
                // return null, so both are checked; slide callbacks fire while the drawer moves,
                // so the keyboard goes away as soon as a drag begins.
                if(getCurrentFocus() != null && imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // hides keyboard if opened
                InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if(getCurrentFocus() != null && imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }

            /** opens the selected navigation item **/
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // A value of -1 means nothing was picked since the last close, so closing by swipe
                // or back starts nothing.
                if(selectedNavId != -1) {

                    // start other activity based on the nav view
                    switch (selectedNavId) {
                        // In-app screens get FLAG_ACTIVITY_CLEAR_TOP: if that activity is already
                        // in the task, the activities above it are finished and it comes to the
                        // front instead of a second copy being stacked.
                        case R.id.nav_home:
                            startActivity(new Intent(getApplicationContext(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_market:
                            startActivity(new Intent(getApplicationContext(), MarketActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_enhancement:
                            startActivity(new Intent(getApplicationContext(), EnhancementActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_failstackcalc:
                            startActivity(new Intent(getApplicationContext(), FailstackCalcActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_bosstimer:
                            // The boss timer uses FLAG_ACTIVITY_SINGLE_TOP instead, which avoids a
                            // new instance only when the timer is already the top activity; in
                            // that case it receives the intent through onNewIntent.
                            Intent screenIntent = new Intent(getApplicationContext(), BossTimerActivity.class);
                            screenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(screenIntent);
                            break;
                        case R.id.nav_grindingchart:
                            startActivity(new Intent(getApplicationContext(), GrindingActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_materialgroup:
                            startActivity(new Intent(getApplicationContext(), CraftingMaterialgroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_horseleveling:
                            startActivity(new Intent(getApplicationContext(), HorseCalculatorLeveling.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_horsebreeding:
                            startActivity(new Intent(getApplicationContext(), HorseCalculator.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_horselist:
                            startActivity(new Intent(getApplicationContext(), HorseListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_map:
                            startActivity(new Intent(getApplicationContext(), MapActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        // The four crafting items open the same CraftingActivity and differ only
                        // in the "type" string extra: "cook", "alch", "proc" or "work".
                        case R.id.nav_craftingcooking:
                            screenIntent = new Intent(getApplicationContext(), CraftingActivity.class);
                            screenIntent.putExtra("type", "cook");
                            screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(screenIntent);
                            break;
                        case R.id.nav_craftingalchemy:
                            screenIntent = new Intent(getApplicationContext(), CraftingActivity.class);
                            screenIntent.putExtra("type", "alch");
                            screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(screenIntent);
                            break;
                        case R.id.nav_craftingprocessing:
                            screenIntent = new Intent(getApplicationContext(), CraftingActivity.class);
                            screenIntent.putExtra("type", "proc");
                            screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(screenIntent);
                            break;
                        case R.id.nav_craftingworkshop:
                            screenIntent = new Intent(getApplicationContext(), CraftingActivity.class);
                            screenIntent.putExtra("type", "work");
                            screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(screenIntent);
                            break;
                        case R.id.nav_about:
                            startActivity(new Intent(getApplicationContext(), AboutActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case R.id.nav_settings:
                            startActivity(new Intent(getApplicationContext(), SettingsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        // Purchase first tries the market scheme handled by a store app; if no
                        // activity can handle it, ActivityNotFoundException is caught and the same
                        // listing opens as a web address. NO_HISTORY keeps the opened page out of
                        // the back stack once the user leaves it.
                        case R.id.nav_purchase:
                            Uri purchaseUri = Uri.parse("market://details?id=org.example.bdocompanion");
                            Intent playIntent = new Intent(Intent.ACTION_VIEW, purchaseUri);
                            playIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(playIntent);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.example.bdocompanion")));
                            }
                            break;
                        // Share sends plain text through a chooser, so the user picks the target
                        // app each time; the subject and body are fixed strings.
                        case R.id.nav_share:
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Companion for BDO");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "I'm using Companion for BDO: https://www.appmaker.example/en/portfolio/companion-for-bdo");
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.title_share)));
                            break;
                        // Rate follows the same two-step pattern as purchase, but for the free
                        // app's listing.
                        case R.id.nav_rate:
                            Uri playUri = Uri.parse("market://details?id=org.example.bdocompanionfree");
                            Intent intent = new Intent(Intent.ACTION_VIEW, playUri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.example.bdocompanionfree")));
                            }
                            break;
                        // The privacy policy opens as an https view intent in whichever app
                        // handles it.
                        case R.id.nav_privacypolicy:
                            String url = "https://www.appmaker.example/en/privacy-policy/companion-for-bdo";
                            Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            browse.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            startActivity(browse);
                            break;
                    }

                    // save the latest selection for the drawer item check
                    if (!(selectedNavId == R.id.nav_purchase || selectedNavId == R.id.nav_share
                            || selectedNavId == R.id.nav_rate || selectedNavId == R.id.nav_privacypolicy)) {
                        // Only in-app screens are saved, so the four external actions leave
                        // menuPos and menuOffset alone and the next drawer still marks the last
                        // real screen. A screen started above reads these values in its own posted
                        // restore, which runs after this callback returns.
                        prefs.edit().putInt("menuOffset", menuView.computeVerticalScrollOffset()).commit();
                        // Each value gets its own edit and commit; commit writes before returning,
                        // so menuOffset is stored before menuPos.
                        prefs.edit().putInt("menuPos", selectedNavId).commit();
                    }
                    // the pick is used once; a later close without a pick starts nothing
                    selectedNavId = -1;
                }
            }
        };

        //and set the animated navdrawer toggle.
        drawerLayout.addDrawerListener(drawerToggle);

        // The listener only stores the id and calls closeDrawers on the drawer layout. The activity switch
        // waits for the toggle's onDrawerClosed callback.
        navigationView.setNavigationItemSelectedListener(item -> {

            // saves the selected navigation view
            selectedNavId = item.getItemId();

            // auto-hides navigation drawer after menu press
            drawerLayout.closeDrawers();

            // Returning false leaves the tapped item unchecked here; the check the user sees comes
            // from menuPos, restored when a screen is created, so external actions never become
            // the checked item.
            return false;
        });

        // restores the last position and selected nav item of the drawer
        menuView.post(() -> {
            // Posting to menuView defers the restore until the list has been laid out, so scrollBy
            // has content to scroll; with nothing saved, nav_home is checked and the offset is 0.
            // For example, a saved menuOffset of 240 scrolls the new list down 240 pixels,
            // matching the drawer that was left.
            navigationView.setCheckedItem(prefs.getInt("menuPos", R.id.nav_home));
            menuView.scrollBy(0, prefs.getInt("menuOffset", 0));
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_ingametimer, menu);
        // Returning true shows the main_ingametimer menu in the action bar; every drawer screen
        // gets this menu unless it overrides this method.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both actions are handled here, and the item still goes to super, whose result is
        // returned.
        if (item.getItemId() == R.id.action_settings) {

            // Settings gets CLEAR_TOP, as the drawer's settings item does, so a settings screen
            // already in the task is brought forward instead of duplicated.
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if(item.getItemId() == R.id.action_notice) {

            // setCancelable(false) means the dialog closes only through its buttons: "Read More",
            // on the negative slot, opens a help page in a browser, and OK only dismisses. The
            // title and text are literal English strings, not resources.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Notifications Not Working?");
            builder.setMessage("Some Android devices restrict the delivery of notifications. You can click on 'Read More' for information on how to disable it.");
            builder.setNegativeButton("Read More", (dialog, which) -> {
                Uri url = Uri.parse("https://www.appmaker.example/en/android-notifications");
                Intent noticeIntent = new Intent(Intent.ACTION_VIEW, url);
                noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(noticeIntent);
            });
            builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            builder.show();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // drawerToggle is always set in onCreate, which runs first; syncing after
        // super.onPostCreate makes the icon match the restored open or closed state.
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }
}
