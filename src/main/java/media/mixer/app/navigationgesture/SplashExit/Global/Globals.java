/*
 * Holds process-wide settings for the promoted-apps screens in mutable static fields, which tests
 * may overwrite, plus helpers for a private preference file and a font.
 */
package media.mixer.app.navigationgesture.SplashExit.Global;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Settings and shared values of the promoted-apps screens.
 */
public class Globals {
    /**
     * Base address of the app-list server, ending in "/". It points at this machine, where the
     * stand-in server listens; the system property promo.server.url sets another.
     */
    public static String strURL = System.getProperty("promo.server.url", "http://localhost:8080/");
    public static String APP_ID = "1";
    public static String privacyPolicy = "";
    public static String accountLink = "";

    public static void setPrefString(Context context, String key, String value) {
        // Writes asynchronously through apply into the "splash_exit" file, the same file the tests
        // read the splash_json and exit_json entries from.
        context.getSharedPreferences("splash_exit", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static Typeface setFont(Context context) {
        return Typeface.DEFAULT;
    }
}
