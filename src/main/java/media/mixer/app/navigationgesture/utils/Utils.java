/*
 * Static helpers with no state of their own; each takes a Context and reads the display metrics,
 * permissions, secure settings or the package manager afresh on every call.
 */
package media.mixer.app.navigationgesture.utils;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import media.mixer.app.navigationgesture.services.NavigationService;

public class Utils {
    /**
     * The storage permissions that the guide's first page asks for.
     */
    public static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static int convertDpToPixel(float dp, Context context) {
        // Rounds to the nearest pixel: 8 dp at density 1.5 gives 12 px, and 1 dp at 1.5 gives 1.5,
        // which rounds to 2.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * PERMISSION_GRANTED when every permission is granted, else PERMISSION_DENIED.
     */
    public static int checkPermission(String[] permissions, Context context) {
        // Stops at the first missing permission; an empty array returns PERMISSION_GRANTED.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return PackageManager.PERMISSION_DENIED;
            }
        }
        return PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether this app's NavigationService is among the enabled accessibility services.
     */
    public static boolean isAccessibilityServiceEnabled(Context context) {
        ComponentName service = new ComponentName(context, NavigationService.class);
        // The setting is a colon-separated list of flattened component names, and it is null when
        // unset.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        for (String name : enabled.split(":")) {
            // Compares parsed ComponentNames rather than strings, so the short and full class
            // forms of one name both match; an entry that fails to parse gives null and never
            // matches.
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    public static String getApplicationLabel(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(pkgName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // For a package that is not installed, its own name serves as the label.
            return pkgName;
        }
    }
}
