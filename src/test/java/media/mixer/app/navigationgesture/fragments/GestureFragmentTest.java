/*
 * Tests the gesture rows on the main screen. Tapping a row opens a pick dialog; picking an action
 * closes it, saves an ActionObject through DBManager.INSTANCE, and updates the row's label. The
 * tests check that a pick survives a restart, that the launch-app picker lists, sorts and searches
 * installed launcher apps, and that "turn off screen" is saved only while the device admin is
 * active. Stored rows read back by index are 0 after a single tap, 2 after a long press and 3
 * after a swipe up.
 */
package media.mixer.app.navigationgesture.fragments;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.activities.MainActivity;
import media.mixer.app.navigationgesture.databases.DBManager;
import media.mixer.app.navigationgesture.receivers.MyAdmin;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;

import static media.mixer.app.navigationgesture.Screens.idleUntil;
import static media.mixer.app.navigationgesture.Screens.installLauncherApp;
import static media.mixer.app.navigationgesture.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GestureFragmentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setFirstLaunch(false);
    }

    private MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String label(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps a gesture row on the main screen, then a row of the pick dialog that opens. */
    private void pick(Activity main, int gestureRow, int actionRow) {
        main.findViewById(gestureRow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking any row must close the pick dialog.
        dialog.findViewById(actionRow).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void presetPickIsStoredLabelledAndSurvivesARestart() {
        MainActivity main = startMain();
        main.findViewById(R.id.layout_double).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Double tap", label(dialog, R.id.tv_title));
        // Before any pick, the tick sits on "No action", which is the default for every gesture.
        assertEquals(R.drawable.ic_tick, tickOf(dialog, R.id.rb_no_action));
        dialog.findViewById(R.id.layout_home).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Home", label(main, R.id.tv_action_double));
        assertEquals("No action", label(main, R.id.tv_action_single));

        // The shared DBManager is set up again, as a restart would do. The second screen's "Home"
        // label and tick must then come from what the first pick saved.
        DBManager.INSTANCE.init(app);
        MainActivity restarted = startMain();
        assertEquals("Home", label(restarted, R.id.tv_action_double));
        restarted.findViewById(R.id.layout_double).performClick();
        Dialog reopened = ShadowDialog.getLatestDialog();
        assertEquals(R.drawable.ic_tick, tickOf(reopened, R.id.rb_home));
        assertEquals(R.drawable.ic_notick, tickOf(reopened, R.id.rb_no_action));
    }

    @Test
    public void launchAppPickListsLauncherAppsSortedFiltersAndStoresThePackage() throws InterruptedException {
        // Together with the app itself these make three launcher entries. The list is sorted by
        // case, uppercase before lowercase: 'N' is 78, 'Z' is 90 and 'a' is 97. That gives
        // "Navigation Gesture", "Zeta", "alpha".
        installLauncherApp("com.example.zeta", "Zeta");
        installLauncherApp("com.example.alpha", "alpha");
        MainActivity main = startMain();
        pick(main, R.id.layout_single, R.id.layout_launch_app);
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView grid = picker.findViewById(R.id.rv_app);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        idleUntil(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Navigation Gesture", "Zeta", "alpha"), shownLabels(grid));

        EditText search = picker.findViewById(R.id.edt_search);
        search.setText("A");           // typed quickly: both searches are under way at once
        search.setText("AL");
        // "A" would match all three labels, but "AL" matches only "alpha". A final count of 1
        // shows the later search's result wins over the earlier one, and the match ignores case.
        idleUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("alpha"), shownLabels(grid));
        grid.getChildAt(0).performClick();
        assertFalse(picker.isShowing());
        // The package name is saved as the action data. The row label adds the app's label after
        // "Launch an app: ".
        assertEquals("com.example.alpha", DBManager.INSTANCE.getActionObject(0).getData());
        assertEquals("Launch an app: alpha", label(main, R.id.tv_action_single));
    }

    @Test
    public void turnOffWithoutAdminAsksForItAndIsStoredOnlyOnceAdminIsActive() {
        MainActivity main = startMain();
        pick(main, R.id.layout_long_press, R.id.layout_turn_off_screen);
        Dialog admin = ShadowDialog.getLatestDialog();
        admin.findViewById(R.id.tv_cancel).performClick();
        assertFalse(admin.isShowing());
        // Cancel in the admin dialog starts nothing and saves nothing.
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        pick(main, R.id.layout_long_press, R.id.layout_turn_off_screen);
        admin = ShadowDialog.getLatestDialog();
        admin.findViewById(R.id.tv_ok).performClick();
        assertFalse(admin.isShowing());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // OK asks for device admin with request code 5.
        assertEquals(5, request.requestCode);

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // A canceled result leaves "No action" in place.
        assertEquals("No action", label(main, R.id.tv_action_long_press));
        // The admin is made active in the shadow before the OK result arrives. The result on its
        // own does not activate it.
        shadowOf(devicePolicyManager()).setActiveAdmin(new ComponentName(app, MyAdmin.class));
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Turn off screen", label(main, R.id.tv_action_long_press));
        // The long-press choice is read back from index 2.
        assertEquals("com.action.ACTION_TURN_OFF", DBManager.INSTANCE.getActionObject(2).getAction());
    }

    @Test
    public void turnOffWithAdminIsStoredAtOnceAndDroppedOnceAdminIsOff() {
        ComponentName adminComponent = new ComponentName(app, MyAdmin.class);
        shadowOf(devicePolicyManager()).setActiveAdmin(adminComponent);
        MainActivity main = startMain();
        pick(main, R.id.layout_swipe_up, R.id.layout_turn_off_screen);
        assertEquals("Turn off screen", label(main, R.id.tv_action_swipe_up));
        // No admin dialog opened here, so the latest dialog is still the pick dialog, which has
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        devicePolicyManager().removeActiveAdmin(adminComponent);
        // Once the admin is removed, a new main screen shows "No action", and index 3 is reset to
        // the no-action value in storage.
        assertEquals("No action", label(startMain(), R.id.tv_action_swipe_up));
        assertEquals("com.action.ACTION_NO_ACTION", DBManager.INSTANCE.getActionObject(3).getAction());
    }

    private DevicePolicyManager devicePolicyManager() {
        return (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private String label(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int tickOf(Dialog dialog, int id) {
        // Reads the resource id the drawable was created from, which tells ic_tick apart from
        // ic_notick.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lays the grid out as a screen would and reads the label of each cell it shows. */
    private List<String> shownLabels(RecyclerView grid) {
        // A RecyclerView creates child views only during layout, so the grid is laid out before
        // its children are counted.
        layOut(grid, 480, 800);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.tv_app_label)).getText().toString());
        }
        return labels;
    }
}
