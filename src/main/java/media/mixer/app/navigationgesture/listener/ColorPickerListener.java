/*
 * Callback that receives the colour chosen when OK is clicked.
 */
package media.mixer.app.navigationgesture.listener;

public interface ColorPickerListener {
    void onOkClicked(int color);
}
