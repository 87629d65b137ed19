/*
 * Callback for the two buttons of a permission request prompt.
 */
package media.mixer.app.navigationgesture.listener;

public interface PermissionRequestListener {
    void sureClicked();

    void goToInfo();
}
