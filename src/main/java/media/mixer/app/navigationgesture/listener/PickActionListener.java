/*
 * Callback for choosing an action for a gesture slot. Launch-app and turn-off-screen choices
 * arrive through their own methods.
 */
package media.mixer.app.navigationgesture.listener;

import media.mixer.app.navigationgesture.objects.ActionObject;

public interface PickActionListener {
    void onActionPicked(int actionPosition, ActionObject action);

    void onLauncheAppPicked(int actionPosition);

    void onTurnOffScreenPicked(int actionPosition);
}
