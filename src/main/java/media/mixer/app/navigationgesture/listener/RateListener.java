/*
 * Callback for the two buttons of a rating prompt.
 */
package media.mixer.app.navigationgesture.listener;

public interface RateListener {
    void onRateClicked();

    void onLaterClicked();
}
