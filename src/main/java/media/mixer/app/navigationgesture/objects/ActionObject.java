/*
 * Immutable pair that DBManager builds from a gesture row and writes back into one; both fields
 * are set once in the constructor and have no setters.
 */
package media.mixer.app.navigationgesture.objects;

/**
 * The action stored for one gesture, and its data (the package name for a launched app, else "").
 */
public class ActionObject {
    private String action;
    private String data;

    public ActionObject(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
