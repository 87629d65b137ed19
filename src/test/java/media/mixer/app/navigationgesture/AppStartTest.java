/*
 * Robolectric test that starts the app through the launcher intent and walks from the splash to
 * the main screen, checking the first-launch guide. Both MainActivity builds share the preferences
 * within the test, so storing first_launch as false between them decides whether the guide opens.
 */
package media.mixer.app.navigationgesture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.mixer.app.navigationgesture.activities.GuidActivity;
import media.mixer.app.navigationgesture.activities.MainActivity;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /** Starts the app as the launcher does: the activity that answers MAIN/LAUNCHER for this package. */
    static Activity launch() throws ClassNotFoundException {
        // Resolving MAIN/LAUNCHER against this package checks the manifest's launcher entry
        // instead of naming SplashActivity directly.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // setup runs create, start, resume and the visible step, so onCreate has run when this
        // returns.
        return Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void launcherShowsSplashWhoseStartOpensMainAndTheGuideOnFirstLaunch() throws Exception {
        Activity splash = launch();
        assertEquals("Start", ((TextView) splash.findViewById(R.id.tv_start)).getText().toString());
        splash.findViewById(R.id.tv_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A fresh database seeds every gesture with no action, which this label shows.
        assertEquals("No action", ((TextView) main.findViewById(R.id.tv_action_swipe_right_hold)).getText().toString());
        // first_launch still has its default of true, so MainActivity.onCreate started the guide.
        assertEquals(GuidActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PreferenceUtils.setFirstLaunch(false);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // With the flag false, the second build starts nothing, not even the guide.
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
