/*
 * Callback invoked when OK is clicked in a single-button dialog.
 */
package media.mixer.app.navigationgesture.listener;

public interface DisableDeviceAdminListener {
    void onOkClicked();
}
