/*
 * Sets up the preference store and the gesture database once per process start, before any
 * activity runs, because both need init before any other call.
 */
package media.mixer.app.navigationgesture;

import android.app.Application;

import media.mixer.app.navigationgesture.databases.DBManager;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;

public class NavigationApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceUtils.init(this);
        DBManager.INSTANCE.init(this);
    }
}
