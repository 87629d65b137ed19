/*
 * Callback that receives the package name of the app that was picked.
 */
package media.mixer.app.navigationgesture.listener;

public interface PickAppListener {
    void onAppPicked(String packageName);
}
