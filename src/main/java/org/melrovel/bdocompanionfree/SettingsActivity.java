/*
 * Hosts the preference screen. It applies the stored locale before the context is attached and
 * chooses the dark or light theme from "pref_nightmode" before super.onCreate. onCreate fills in
 * defaults for timezone, language, region and boss fetch time, then registers the activity as a
 * listener on the default shared preferences; onDestroy unregisters it. A change to night mode or
 * language relaunches the app's launch activity and closes this one. A change to fetch time,
 * timezone or the 24-hour format reschedules the boss alarms. The nested fragment loads the
 * preference XML, prefixes timezone entries with short zone names and attaches intents to the link
 * and feedback entries.
 */
package org.melrovel.bdocompanionfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.threeten.bp.ZoneId;
import org.threeten.bp.format.TextStyle;

import java.util.Locale;

import org.melrovel.bdocompanionfree.util.BossTimerUtil;
import org.melrovel.bdocompanionfree.util.LocaleHelper;

public class SettingsActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static String formatTimezone(ZoneId zoneId) {
		// Locale.US keeps the abbreviation the same whatever language the app uses.
		return zoneId.getDisplayName(TextStyle.SHORT, Locale.US);
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		Context context = LocaleHelper.applyStoredLocale(newBase);
		super.attachBaseContext(context);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Set dark/light theme.
		if (prefs.getBoolean("pref_nightmode", true)) {
			// The theme must be set before super.onCreate and setContentView for the views to use
			// it.
			setTheme(R.style.CompanionForBDODark);
		} else {
			setTheme(R.style.CompanionForBDOLight);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
		// Initialize default keys.
		if (prefs.getString("pref_timezone", null) == null) {
			prefs.edit().putString("pref_timezone", "default").commit();
		}
		if (prefs.getString("pref_language", null) == null) {
			prefs.edit().putString("pref_language", "en").commit();
		}
		if (prefs.getString("pref_region", null) == null) {
			prefs.edit().putString("pref_region", "na").commit();
		}
		if (prefs.getString("pref_bossfetchtime2", null) == null) {
			prefs.edit().putString("pref_bossfetchtime2", "5").commit();
		}
		prefs.registerOnSharedPreferenceChangeListener(SettingsActivity.this);
		// Show the Up button in the action bar.
		setTitle(getString(R.string.action_settings));
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return false;
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Restart when night mode has changed.
		if (key.equals("pref_nightmode")) {
			Intent intent = SettingsActivity.this.getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
			if (intent != null) {
				// The launch activity is started again so it picks up the new theme, and finish
				// closes the settings screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		if (key.equals("pref_language")) {
			// The new locale is set before the relaunch, so the restarted activities use the
			// chosen language.
			LocaleHelper.setLocale(SettingsActivity.this, prefs.getString("pref_language", "en"));
			Intent intent = SettingsActivity.this.getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
			if (intent != null) {
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		// Each of these settings affects when the alarms fire, so they are rescheduled
		// immediately.
		if (key.equals("pref_bossfetchtime2") || key.equals("pref_timezone") || key.equals("pref_24hour")) {
			BossTimerUtil.scheduleBossAlarms(SettingsActivity.this);
		}
	}
	public static class SettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			String[] timeZonesNames = getResources().getStringArray(R.array.timezones_values);
			String[] timeZonesSubtitle = new String[timeZonesNames.length];
			CharSequence[] timeZoneEntries = ((ListPreference) findPreference("pref_timezone")).getEntries();
			// Entries and values are indexed by the same position, so the display entries and
			// timezones_values must have the same length and order.
			for (int i = 0; i < timeZoneEntries.length; i++) {
				if (timeZonesNames[i].equals("default")) {
					timeZonesSubtitle[i] = getString(R.string.system_timezone);
				} else {
					try {
						// Produces a label of the form "(short zone name) original entry".
						timeZonesSubtitle[i] = "("+formatTimezone(ZoneId.of(timeZonesNames[i]))+") " + timeZoneEntries[i];
					} catch(Exception e) {
						timeZonesSubtitle[i] = "A weird Timezone";
					}
				}
			}
			((ListPreference) findPreference("pref_timezone")).setEntries(timeZonesSubtitle);
			findPreference("pref_notice").setOnPreferenceClickListener(preference -> {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("http://github.com/example-dev/companion-for-bdo-translation"));
				startActivity(browserIntent);
				return true;
			});
			findPreference("pref_twitter").setOnPreferenceClickListener(preference -> {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse("https://twitter.com/exampledev"));
				startActivity(browserIntent);
				return true;
			});
			findPreference("pref_feedback").setOnPreferenceClickListener(preference -> {
				Intent intentFeedback = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@developer.example", null));
				intentFeedback.putExtra(Intent.EXTRA_SUBJECT, "Companion for BDO [Feedback]");
				intentFeedback.putExtra(Intent.EXTRA_TEXT, "Hello.");
				startActivity(Intent.createChooser(intentFeedback, "Send email"));
				return true;
			});
			findPreference("pref_buildversion").setSummary("7.2.0 177" + " FREE");
		}
	}
}
