package media.mixer.app.navigationgesture.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin receiver, declared with the force-lock policy so the bar can turn the screen off.
 */
public class MyAdmin extends DeviceAdminReceiver {
}
