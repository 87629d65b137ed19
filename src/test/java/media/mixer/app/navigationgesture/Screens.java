/*
 * Test helpers that drive Robolectric's shadows: stepping the main looper while waiting on a
 * condition, registering an installed app with a launcher filter, and forcing a measure and layout
 * pass.
 */
package media.mixer.app.navigationgesture;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do to the app's host as a device would: run its main looper, install an app,
 * lay a screen out.
 */
public class Screens {
    /** Runs the main looper, where replies and background results arrive, until done or for at most five seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds with a 20 ms sleep make the five seconds; done is checked before each round,
        // so a condition that is already true costs no idle, and one still false after five
        // seconds just returns without failing.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets worker threads, such as a network request, finish and post their
            // results to the looper.
            Thread.sleep(20);
        }
    }

    /** Installs an app with one launcher activity. */
    public static void installLauncherApp(String pkg, String label) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        activity.applicationInfo.nonLocalizedLabel = label;
        // The activity alone does not show up in a MAIN/LAUNCHER query; the filter added next is
        // what makes it match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    /** Measures and lays the view out at that size, as a screen would. */
    public static void layOut(View view, int width, int height) {
        // EXACTLY specs force the given size, and children are positioned only by layout, which is
        // why getChildAt can be used afterwards.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }
}
