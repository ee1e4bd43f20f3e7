package com.media.miplayer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.media.miplayer.R;

/**
 * There are two stores. The MY_APP_PREFERENCES file holds app flags and the startup screen. The
 * default preferences hold the theme, background, equalizer and bass boost. ObservableClass
 * listens only to the default store, so only changes there reach observers.
 */
public class PreferenceHelper {
    public static final String APP_EQUALIZER_PRESET = "app_equalizer_preset";
    private static final String APP_BACKGROUND_KEY = "setting_app_background_theme";
    private static final String APP_STARTUP_SCREEN_KEY = "setting_general_startup_screen";
    public static final String PREF_THEME = "pref_theme";
    public static final String PREF_BASS_BOOST = "pref_bass_boost";
    private static final String MY_APP_PREFERENCES = "preference_key_module";
    private static final String APP_TEMPLATE_VISIBILITY = "IRP_TEMPLATE_VISIBLE";
    private static final String PREF_RATE_US_DIALOG_VISIBILITY = "isVisibleRateUsDialog";
    private static final String PREF_IS_INSTALLED_UNDER_FREE_VERSION = "is_installed_under_turbo_version";

    /**
     * sets whether to show the template view
     * @param context the context
     * @param newValue the new value
     */
    public static void setAppTemplateVisibility(Context context, boolean newValue){
        // commit() writes synchronously. The value is saved when the call returns, and the calling
        // thread is blocked until then.
        SharedPreferences preferences = context.getSharedPreferences(MY_APP_PREFERENCES, 0);
        preferences.edit().putBoolean(APP_TEMPLATE_VISIBILITY, newValue).commit();
    }

    /**
     * checks if the template view should be shown
     *
     * @param context the context
     * @return true or false
     */
    public static boolean isAppTemplateVisible(Context context) {
        // A null context yields true, while a stored value that is absent yields false.
        if (context == null)
            return true;
        SharedPreferences preferences = context.getSharedPreferences(MY_APP_PREFERENCES, 0);
        return preferences.getBoolean(APP_TEMPLATE_VISIBILITY, false);
    }

    /**
     * sets whether to show rate us dialog
     *
     * @param context the context
     * @param newValue the new value
     */
    public static void setRateUsDialogVisibility(Context context, boolean newValue) {
        SharedPreferences preferences = context.getSharedPreferences(MY_APP_PREFERENCES, 0);
        preferences.edit().putBoolean(PREF_RATE_US_DIALOG_VISIBILITY, newValue).commit();
    }

    public static boolean isRateUsDialogVisible(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MY_APP_PREFERENCES, 0);
        return preferences.getBoolean(PREF_RATE_US_DIALOG_VISIBILITY, false);
    }
    
    public static boolean isInstalledAsFreeVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MY_APP_PREFERENCES, Context.MODE_WORLD_READABLE);
        // the stored value is read but ignored; every install counts as the free version
        prefs.getBoolean(PREF_IS_INSTALLED_UNDER_FREE_VERSION, true);
        return true;
    }

    /**
     * sets whether the application is installed as free version or not
     *
     * @param context the context
     * @param newValue new value
     */
    public static void setInstalledAsFreeVerson(Context context, boolean newValue) {
        SharedPreferences prefs = context.getSharedPreferences(MY_APP_PREFERENCES, 0);
        prefs.edit().putBoolean(PREF_IS_INSTALLED_UNDER_FREE_VERSION, newValue).commit();
    }

    /**
     * @param context the context
     * @return the value for app startup screen
     */
    public static int getAppStartupScreen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(MY_APP_PREFERENCES, 0);
        // 1 selects ShoutcastActivity in NotificationHelper. Unknown values lead there as well.
        return preferences.getInt(APP_STARTUP_SCREEN_KEY, 1);
    }


    /**
     * sets the value for app startup screen
     *
     * @param context the context
     * @param newValue the new value
     */
    public static void setAppStartupScreen(Context context, int newValue) {
        SharedPreferences preferences = context.getSharedPreferences(MY_APP_PREFERENCES, 0);
        preferences.edit().putInt(APP_STARTUP_SCREEN_KEY, newValue).commit();
    }

    /**
     * @param context the context
     * @return the background theme String value
     */
    public static String getBackgroundTheme(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Kept as a string, with "1" when unset.
        return defaultSharedPreferences.getString(APP_BACKGROUND_KEY, "1");
    }

    /**
     * sets the background theme
     *
     * @param context the context
     * @param newValue the new value
     */
    public static void setBackgroundTheme(Context context, String newValue) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putString(APP_BACKGROUND_KEY, newValue).commit();
    }

    /**
     * @param context the context
     * @return the theme int value
     */
    public static int getTheme(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Holds a style resource id, with R.style.AppTheme when unset. Writes reach observers with
        // invalidate true, because PREF_THEME is a context key.
        return defaultSharedPreferences.getInt(PREF_THEME, R.style.AppTheme);
    }

    /**
     * sets the theme
     *
     * @param context the context
     * @param newValue the new value
     */
    public static void setTheme(Context context, int newValue) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putInt(PREF_THEME, newValue).commit();
    }

    public static boolean getAppEqualizerPreset(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Stored as a boolean flag, false until set.
        return defaultSharedPreferences.getBoolean(APP_EQUALIZER_PRESET, false);
    }

    public static void setAppEqualizerPreset(Context context, boolean newValue) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putBoolean(APP_EQUALIZER_PRESET, newValue).commit();
    }

    public static int getBassBoost(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as an int, 0 when unset.
        return defaultSharedPreferences.getInt(PREF_BASS_BOOST, 0);
    }

    public static void setBassBoost(Context context, int newValue) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        defaultSharedPreferences.edit().putInt(PREF_BASS_BOOST, newValue).commit();
    }


}
