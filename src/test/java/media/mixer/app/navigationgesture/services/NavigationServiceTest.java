/*
 * Tests the accessibility service NavigationService, which draws a gesture bar in its own window,
 * together with the main-screen controls for that bar. Setup lists the service in the
 * enabled-services setting, allows overlays, creates the service and calls onServiceConnected
 * directly, then opens MainActivity. Bar windows are found in the shadow window manager by their
 * im_navigation_bar view. Gestures are sent as raw touch events to the bar window. The results are
 * read from the global actions the shadow service recorded, the activities it started, and the
 * keyguard state.
 */
package media.mixer.app.navigationgesture.services;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.activities.GuidActivity;
import media.mixer.app.navigationgesture.activities.MainActivity;
import media.mixer.app.navigationgesture.databases.DBManager;
import media.mixer.app.navigationgesture.objects.ActionObject;
import media.mixer.app.navigationgesture.receivers.MyAdmin;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;

import static media.mixer.app.navigationgesture.Screens.installLauncherApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationServiceTest {
    private Application app;
    private NavigationService service;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setFirstLaunch(false);
        // The system binds the enabled service and connects it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, NavigationService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
        // setupService creates the service and runs onCreate. Robolectric does not bind
        // accessibility services, so the connection callback is called by hand.
        service = Robolectric.setupService(NavigationService.class);
        service.onServiceConnected();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The bar windows that the service has added, apart from the activity windows. */
    private List<View> shownWindows() {
        // Pending main-looper work is run first, so windows added or removed by posted work are in
        // place before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> bars = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.im_navigation_bar) != null) {
                bars.add(window);
            }
        }
        return bars;
    }

    private ImageView bar() {
        return shownWindows().get(0).findViewById(R.id.im_navigation_bar);
    }

    private void turnBarOn() {
        main.findViewById(R.id.sw_navigation).performClick();
        // Turning the switch on must add exactly one bar window.
        assertEquals(1, shownWindows().size());
    }

    /** Moves a seek bar as a finger would: the change comes from the user. */
    private void slide(SeekBar seekBar, int progress) {
        // The public setProgress reports fromUser as false. The internal method is called with
        // fromUser true and animation off, so listeners that ignore programmatic changes still
        // react.
        ReflectionHelpers.callInstanceMethod(seekBar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    @Test
    public void switchShowsAndHidesTheBarAndShowsTheStoredState() {
        turnBarOn();
        assertTrue(PreferenceUtils.isServiceEnabled());
        // A freshly started main screen shows the switch checked from the stored state.
        assertTrue(((android.widget.Checkable) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.sw_navigation)).isChecked());

        main.findViewById(R.id.sw_navigation).performClick();
        assertTrue(shownWindows().isEmpty());
        assertFalse(PreferenceUtils.isServiceEnabled());
    }

    @Test
    public void switchWithoutTheServiceEnabledOpensTheGuideAndStaysOff() {
        // An empty enabled-services list means the service is off. The switch stays unchecked, no
        // bar appears, and the guide is opened instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "");
        android.widget.Checkable bar = main.findViewById(R.id.sw_navigation);
        main.findViewById(R.id.sw_navigation).performClick();
        assertFalse(bar.isChecked());
        assertTrue(shownWindows().isEmpty());
        assertEquals(GuidActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void colourOkRecoloursTheShownBarAndCancelChangesNothing() {
        turnBarOn();
        int stored = PreferenceUtils.getBarColor();
        main.findViewById(R.id.layout_color).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        slide((SeekBar) picker.findViewById(R.id.sb_red), 200);
        picker.findViewById(R.id.tv_cancel).performClick();
        // Cancel drops the slider change, so the stored colour is unchanged.
        assertEquals(stored, PreferenceUtils.getBarColor());

        main.findViewById(R.id.layout_color).performClick();
        picker = ShadowDialog.getLatestDialog();
        slide((SeekBar) picker.findViewById(R.id.sb_red), 200);
        picker.findViewById(R.id.tv_ok).performClick();
        // Only red changes, to 200, while green and blue keep their stored values. For example, a
        // stored 0xFF102030 becomes rgb(200, 0x20, 0x30).
        int chosen = Color.rgb(200, Color.green(stored), Color.blue(stored));
        assertEquals(chosen, PreferenceUtils.getBarColor());
        // The shown bar is tinted with an SRC_IN filter, which must match both the colour and the
        // mode.
        assertEquals(new PorterDuffColorFilter(chosen, PorterDuff.Mode.SRC_IN), bar().getColorFilter());
    }

    @Test
    public void sizeControlsResizeTheShownBar() {
        turnBarOn();
        slide((SeekBar) main.findViewById(R.id.sb_width), 200);
        slide((SeekBar) main.findViewById(R.id.sb_height), 20);
        // Width and height are stored as given and turned into pixels as round(value × density).
        // At a density of 1.5, for example, 200 and 20 become 300 and 30.
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(200, PreferenceUtils.getBarWidth());
        assertEquals(20, PreferenceUtils.getBarHeight());
        assertEquals(Math.round(200 * density), bar().getLayoutParams().width);
        assertEquals(Math.round(20 * density), bar().getLayoutParams().height);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The coordinates are relative
        // to the window's root view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Touches the bar: down, then a move of (dx, dy) pixels if any, held for holdMillis, then up. */
    private void gesture(float dx, float dy, long holdMillis) throws InterruptedException {
        // Every gesture starts at (200, 600) on the first bar window found.
        View view = shownWindows().get(0);
        touch(view, MotionEvent.ACTION_DOWN, 200, 600);
        if (dx != 0 || dy != 0) {
            touch(view, MotionEvent.ACTION_MOVE, 200 + dx, 600 + dy);
        }
        // In these tests a hold of 600 marks a long press or a held swipe, and 0 marks a plain
        // one.
        Thread.sleep(holdMillis);
        touch(view, MotionEvent.ACTION_UP, 200 + dx, 600 + dy);
        // Work the release posted on the main looper is run before the actions are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> globalActions() {
        return shadowOf(service).getGlobalActionsPerformed();
    }

    @Test
    public void eachGestureOnTheBarRunsItsStoredAction() throws InterruptedException {
        String[] actions = {"com.action.ACTION_HOME", "com.action.ACTION_BACK", "com.action.ACTION_RECENT",
                "com.action.ACTION_NOTI", "com.action.ACTION_SETTING", "com.action.ACTION_POWER",
                "com.action.ACTION_SPLIT_SCREEN", "com.action.ACTION_LAUNCH_APP", "com.action.ACTION_TURN_OFF"};
        // Action ids 0 to 8 match, in order, tap, double tap, long press, swipe up, swipe up held,
        // swipe left, swipe left held, swipe right and swipe right held. The expected global
        // actions below follow the same order. Only id 7 gets data: the package to launch.
        for (int id = 0; id < actions.length; id++) {
            DBManager.INSTANCE.updateAction(id, new ActionObject(actions[id], id == 7 ? "com.example.camera" : ""));
        }
        installLauncherApp("com.example.camera", "Camera");
        turnBarOn();

        gesture(0, 0, 0);              // tap
        gesture(0, 0, 0);              // a second tap at once: double tap
        gesture(0, 0, 600);            // long press
        gesture(0, -100, 0);           // swipe up, let go at the limit
        gesture(0, -100, 600);         // swipe up, held at the limit
        gesture(-100, 0, 0);           // swipe left
        gesture(-100, 0, 600);         // swipe left, held
        // Only the first seven actions are global actions. Launching an app and turning off the
        // screen record none.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME, AccessibilityService.GLOBAL_ACTION_BACK,
                AccessibilityService.GLOBAL_ACTION_RECENTS, AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS,
                AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS, AccessibilityService.GLOBAL_ACTION_POWER_DIALOG,
                AccessibilityService.GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN), globalActions());

        gesture(100, 0, 0);            // swipe right: launch the stored app
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.camera", launched.getComponent().getPackageName());

        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        gesture(100, 0, 600);          // swipe right, held: turn off, but admin is not active
        // Without an active admin, the turn-off gesture leaves the keyguard unlocked.
        assertFalse(keyguard.isKeyguardLocked());
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, MyAdmin.class));
        gesture(100, 0, 600);
        assertTrue(keyguard.isKeyguardLocked());
        // Still seven: the launch and the two turn-off gestures added no global action.
        assertEquals(7, globalActions().size());
    }

    @Test
    public void shortSwipeShortOfTheLimitRunsThePlainSwipeAction() throws InterruptedException {
        DBManager.INSTANCE.updateAction(3, new ActionObject("com.action.ACTION_HOME", ""));
        DBManager.INSTANCE.updateAction(4, new ActionObject("com.action.ACTION_BACK", ""));
        turnBarOn();
        // A 10-pixel swipe up with no hold runs id 3, the plain swipe-up action, not id 4.
        gesture(0, -10, 0);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), globalActions());
    }

    @Test
    public void theBarStillWorksAfterTheSystemInterruptsTheServiceTwice() throws InterruptedException {
        DBManager.INSTANCE.updateAction(3, new ActionObject("com.action.ACTION_HOME", ""));
        turnBarOn();
        service.onInterrupt();
        // Two interrupts in a row must not stop the bar from dispatching gestures.
        service.onInterrupt();
        gesture(0, -100, 0);
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_HOME), globalActions());
    }

    @Test
    public void noActionDoesNothing() throws InterruptedException {
        turnBarOn();
        Thread.sleep(600);             // no tap of another test counts as this one's first
        gesture(0, 0, 0);
        assertTrue(globalActions().isEmpty());
        // With no action stored, a tap starts no activity either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
