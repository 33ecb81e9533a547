/*
 * Picks the first screen and closes itself: when pref_bosstimerstartup is on, it records the boss
 * timer as the selected menu item with menuOffset 0 and opens BossTimerActivity; otherwise it
 * opens MainActivity.
 */
package org.melrovel.bdocompanionfree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class EntryActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Intent navIntent;
        if (preferences.getBoolean("pref_bosstimerstartup", false)) {
            preferences.edit().putInt("menuOffset", 0).commit();
            preferences.edit().putInt("menuPos", R.id.nav_bosstimer).commit();
            navIntent = new Intent(getApplicationContext(), BossTimerActivity.class);
        } else {
            navIntent = new Intent(getApplicationContext(), MainActivity.class);
        }
        navIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(navIntent);
        // Finishing keeps this routing screen out of the back stack.
        this.finish();
    }
}
