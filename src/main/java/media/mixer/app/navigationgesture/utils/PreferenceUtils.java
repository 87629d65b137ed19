/*
 * Wraps one private SharedPreferences file in static getters and setters, each key paired with a
 * default that is returned until the first write. Setters use apply, so the in-memory value
 * changes at once and the disk write follows later. Any call before init fails, because
 * preferences is still null.
 */
package media.mixer.app.navigationgesture.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the first-launch flag, whether the bar is on, and the bar's colour and size
 * in dp. init must run once, from the Application, before any other call.
 */
public class PreferenceUtils {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("navigation_gesture", Context.MODE_PRIVATE);
    }

    public static boolean isFirstLaunch() {
        // Defaults to true, so MainActivity opens the guide on every create until something stores
        // false.
        return preferences.getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        preferences.edit().putBoolean("first_launch", firstLaunch).apply();
    }

    public static boolean isServiceEnabled() {
        return preferences.getBoolean("service_enabled", false);
    }

    public static void setServiceEnabled(boolean enabled) {
        preferences.edit().putBoolean("service_enabled", enabled).apply();
    }

    public static int getBarColor() {
        return preferences.getInt("bar_color", 0xCC333333);
    }

    public static void setBarColor(int color) {
        preferences.edit().putInt("bar_color", color).apply();
    }

    /**
     * The colour the bar is drawn with: the stored colour, its alpha byte included.
     */
    public static int getBarColorWithAlpha() {
        // Returns getBarColor unchanged, so whatever alpha setBarColor received is kept.
        return getBarColor();
    }

    public static int getBarWidth() {
        // Stored in dp, as the raw progress of MainActivity's seek bar.
        return preferences.getInt("bar_width", 120);
    }

    public static void setBarWidth(int widthDp) {
        preferences.edit().putInt("bar_width", widthDp).apply();
    }

    public static int getBarHeight() {
        return preferences.getInt("bar_height", 8);
    }

    public static void setBarHeight(int heightDp) {
        preferences.edit().putInt("bar_height", heightDp).apply();
    }
}
