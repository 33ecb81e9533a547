/*
 * Holds the process-wide Application instance and applies the stored locale to its base context
 * before anything else runs. It reads the chosen language from default preferences, falling back
 * to "en", and initialises ThreeTen time data at startup.
 */
package org.melrovel.bdocompanionfree;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.jakewharton.threetenabp.AndroidThreeTen;

import org.melrovel.bdocompanionfree.util.LocaleHelper;

public class App extends Application {

    /**
     * Set only in onCreate, so getInstance returns null if called before the application is
     * created.
     */
    private static App sInstance;

    public static synchronized App getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyStoredLocale(newBase));
    }

    public String getLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("pref_language", "en");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        AndroidThreeTen.init(this);
    }
}
