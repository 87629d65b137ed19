/*
 * Launches the app, prints the splash screen once its first list has an adapter, presses Start and
 * prints whichever activity that click asked to open. The splash activity comes from
 * AppStartTest.launch(). Robolectric only records the intent that Start sends, so the next screen
 * is built by hand from that intent. Printing walks the visible view tree depth first and writes
 * one line per text view that has text.
 */
package media.mixer.app.navigationgesture;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app from its launcher intent in Robolectric, prints the
 * splash screen once the promoted-apps server has answered, presses Start and prints the main screen.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Activity splash = AppStartTest.launch();
        RecyclerView first = splash.findViewById(R.id.rv_first);
        // The splash screen is printed only after its first RecyclerView has an adapter.
        Screens.idleUntil(() -> first.getAdapter() != null);
        print(splash);
        splash.findViewById(R.id.tv_start).performClick();
        // The shadow returns the intent the click recorded; Robolectric starts nothing by itself.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The target class is loaded by the name in the intent's component, and the intent is
        // passed to buildActivity so the new screen gets its extras.
        print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.findViewById(android.R.id.content);
        Screens.layOut(root, 480, 1600);
        print(root);
    }

    private static void print(View view) {
        // Invisible and gone views return early, so their whole subtree is skipped, children
        // included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // A Checkable gets an on or off suffix. For example, a clickable, checked switch
            // labelled Dark prints "[Dark] [on]", while a plain label prints just "Dark".
            String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? " [on]" : " [off]") : "";
            System.out.println((view.isClickable() ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()) + state);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
