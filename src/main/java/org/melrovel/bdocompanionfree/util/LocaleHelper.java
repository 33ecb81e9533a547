/*
 * Resolves the app's language setting and applies it to a Context. applyStoredLocale reads
 * pref_language through getSavedLanguage, which on first run guesses a code from the device locale
 * and stores it. It then passes the code to setLocale, which sets the JVM default Locale and
 * returns a Context whose resources use it. Callers must use the returned Context, since on newer
 * API levels the original keeps its old configuration.
 */
package org.melrovel.bdocompanionfree.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

    /**
     * The two Chinese codes use resource-qualifier spelling, so they map to library constants; any
     * other code, e.g. "de", becomes a language-only Locale.
     */
    public static Context setLocale(Context context, String language) {
        Locale locale;
        if (language.equals("zh-rCN")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (language.equals("zh-rTW")) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else {
            try {
                locale = new Locale(language);
            } catch (Exception e) {
                locale = new Locale("en");
            }
        }
        Locale.setDefault(locale);
        // Above API 24 a copied configuration produces a new Context and the passed one is
        // untouched; at 24 and below the shared Resources configuration is changed in place and
        // the same Context is returned.
        if (Build.VERSION.SDK_INT > 24) {
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            context = context.createConfigurationContext(configuration);
        } else {
            final Resources resources = context.getResources();
            final Configuration configuration = resources.getConfiguration();
            configuration.locale = locale;
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return context;
    }

    /**
     * Only when pref_language is unset, it matches the device language name as written in that
     * language and stores the matching code, then lets a zh_CN or zh_TW locale override it. When
     * nothing matches, nothing is stored, so defaultLanguage is returned and detection runs again
     * next call.
     */
    private static String getSavedLanguage(Context context, String defaultLanguage) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = settings.getString("pref_language", null);
        if (lang == null) {
            String displayLanguage = Locale.getDefault().getDisplayLanguage().toLowerCase();
            if (displayLanguage.startsWith("deutsch")) {
                settings.edit().putString("pref_language", "de").commit();
            } else if (displayLanguage.startsWith("français")) {
                settings.edit().putString("pref_language", "fr").commit();
            } else if (displayLanguage.startsWith("русский")) {
                settings.edit().putString("pref_language", "ru").commit();
            } else if (displayLanguage.startsWith("español")) {
                settings.edit().putString("pref_language", "es").commit();
            } else if (displayLanguage.startsWith("português")) {
                settings.edit().putString("pref_language", "pt").commit();
            } else if (displayLanguage.startsWith("日本語")) {
                settings.edit().putString("pref_language", "ja").commit();
            } else if (displayLanguage.startsWith("한국어")) {
                settings.edit().putString("pref_language", "ko").commit();
            } else if (displayLanguage.startsWith("türkçe")) {
                settings.edit().putString("pref_language", "tr").commit();
            } else if (displayLanguage.startsWith("ไทย")) {
                settings.edit().putString("pref_language", "th").commit();
            } else if (displayLanguage.startsWith("indo")) {
                settings.edit().putString("pref_language", "in").commit();
            }
            // This runs after the name checks and overrides them for zh_CN and zh_TW device
            // locales, with or without a script ("zh_CN_#Hans").
            if (Locale.getDefault().toString().startsWith("zh_CN")) {
                settings.edit().putString("pref_language", "zh-rCN").commit();
            } else if (Locale.getDefault().toString().startsWith("zh_TW")) {
                settings.edit().putString("pref_language", "zh-rTW").commit();
            }
            // firstTimeLanguage is cleared whether or not a language was detected.
            settings.edit().putBoolean("firstTimeLanguage", false).commit();
        }
        return settings.getString("pref_language", defaultLanguage);
    }

    public static Context applyStoredLocale(Context context) {
        String lang = getSavedLanguage(context, "en");
        return setLocale(context, lang);
    }
}
