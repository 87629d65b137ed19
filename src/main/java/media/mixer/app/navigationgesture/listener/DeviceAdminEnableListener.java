/*
 * Callback pair for the OK and Cancel buttons of a dialog.
 */
package media.mixer.app.navigationgesture.listener;

public interface DeviceAdminEnableListener {
    void onOkClicked();

    void onCancelClicked();
}
