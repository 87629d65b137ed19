/*
 * Immutable record of one launcher entry for the app picker; AppAdapter shows its label and icon
 * and hands back only pkgName when the cell is tapped.
 */
package media.mixer.app.navigationgesture.objects;

/**
 * One launcher app in the app picker. The icon is an android.resource URI.
 */
public class AppObject {
    private String appLabel;
    private String pkgName;
    private String appIcon;

    public AppObject(String appLabel, String pkgName, String appIcon) {
        this.appLabel = appLabel;
        this.pkgName = pkgName;
        this.appIcon = appIcon;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getAppIcon() {
        return appIcon;
    }
}
