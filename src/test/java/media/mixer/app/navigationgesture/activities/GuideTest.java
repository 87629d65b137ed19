/*
 * Tests the first-run guide, GuidActivity, under Robolectric. Each grant is made through the test
 * environment: runtime permissions through the shadow application, overlay drawing through
 * ShadowSettings, and the accessibility service through the secure settings string. The checks
 * confirm the pager moves on only after the matching grant, and shows a toast otherwise. Prompt
 * tests catch the settings intent the guide starts for a result, check its action and request
 * code, and then feed a result back with receiveResult. In those tests the prompt's visibility
 * follows the real grant state, not the result code.
 */
package media.mixer.app.navigationgesture.activities;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.services.NavigationService;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;
import media.mixer.app.navigationgesture.utils.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with overlay drawing denied, and a test that needs it switches it on.
        // Static shadow state can carry over between tests, so it is set here each time.
        ShadowSettings.setCanDrawOverlays(false);
    }

    private GuidActivity startGuide() {
        return Robolectric.buildActivity(GuidActivity.class).setup().get();
    }

    private int page(GuidActivity guide) {
        return ((ViewPager) guide.findViewById(R.id.splash_view_pager)).getCurrentItem();
    }

    private void next(GuidActivity guide) {
        guide.findViewById(R.id.tv_next).performClick();
    }

    private void enableAccessibilityService() {
        // The enabled-services value is a colon-separated list. Listing another service first
        // means the guide must find its component inside the list; matching the whole string would
        // fail.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "other.app/.Service:" + new ComponentName(app, NavigationService.class).flattenToString());
    }

    @Test
    public void nextMovesOnOnlyWithEachGrantAndCompleteClearsFirstLaunch() {
        GuidActivity guide = startGuide();
        assertEquals(0, page(guide));

        // With nothing granted, Next stays on page 0 and shows the you_need toast. The same
        // pattern repeats for each later page with its own message.
        next(guide);
        assertEquals(0, page(guide));
        assertEquals(app.getString(R.string.you_need), ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Utils.PERMISSIONS);
        next(guide);
        assertEquals(1, page(guide));

        next(guide);
        assertEquals(1, page(guide));
        assertEquals(app.getString(R.string.you_need_overlay), ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        next(guide);
        assertEquals(2, page(guide));

        next(guide);
        assertEquals(2, page(guide));
        assertEquals(app.getString(R.string.please_enable_access_service), ShadowToast.getTextOfLatestToast());
        enableAccessibilityService();
        next(guide);
        assertEquals(3, page(guide));
        // On the last page the Next button reads "Complete".
        assertEquals("Complete", ((TextView) guide.findViewById(R.id.tv_next)).getText().toString());

        assertTrue(PreferenceUtils.isFirstLaunch());
        // Only Complete clears the first-launch flag and finishes the guide; the earlier Next
        // clicks left it set.
        next(guide);
        assertFalse(PreferenceUtils.isFirstLaunch());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void backDoesNothingAndSkipClosesKeepingFirstLaunch() {
        GuidActivity guide = startGuide();
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        guide.findViewById(R.id.tv_skip).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(PreferenceUtils.isFirstLaunch());
    }

    @Test
    public void returningUserWithPermissionsStartsAtOverlayOrAccessibilityPage() {
        PreferenceUtils.setFirstLaunch(false);
        assertEquals(0, page(startGuide()));
        shadowOf(app).grantPermissions(Utils.PERMISSIONS);
        assertEquals(1, page(startGuide()));
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(2, page(startGuide()));
    }

    @Test
    public void storageButtonAsksForBothPermissionsAndHidesWhenGranted() {
        GuidActivity guide = startGuide();
        View accept = guide.findViewById(R.id.tv_accept_now);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        // The storage button requests all of Utils.PERMISSIONS in one call with request code 2.
        assertEquals(2, request.requestCode);
        assertArrayEquals(Utils.PERMISSIONS, request.requestedPermissions);

        // The shadow grant comes before the callback, so the guide finds the same grant state it
        // is told about. The button ends up GONE, not INVISIBLE.
        shadowOf(app).grantPermissions(Utils.PERMISSIONS);
        guide.onRequestPermissionsResult(2, Utils.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, accept.getVisibility());
    }

    @Test
    public void blockedStoragePromptOffersSettingsAgainOnReturnOrClosesTheGuide() {
        GuidActivity guide = startGuide();
        // Only read access is granted, so the second result is denied, and the guide shows its
        // blocked-storage dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        guide.onRequestPermissionsResult(2, Utils.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        // OK opens this package's app-details settings page with request code 4.
        ShadowActivity.IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());
        assertEquals(4, settings.requestCode);

        // Back from the settings page still without write access: the dialog shows again.
        shadowOf(guide).receiveResult(settings.intent, 0, null);
        Dialog again = ShadowDialog.getLatestDialog();
        // A new dialog instance must be showing, not the first one reopened.
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.tv_cancel).performClick();
        // The main looper is run until idle before the check, so any work the Cancel click posted
        // has run and the guide can be seen finishing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void overlayPromptOpensItsSettingsAndHidesOnceAllowed() {
        GuidActivity guide = startGuide();
        View button = guide.findViewById(R.id.tv_overlay_permission);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        ShadowActivity.IntentForResult request = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // The overlay button starts ACTION_MANAGE_OVERLAY_PERMISSION with request code 1.
        assertEquals(1, request.requestCode);

        shadowOf(guide).receiveResult(request.intent, 0, null);
        // Result code 0 is passed both times; only the real overlay state decides. The button
        // stays visible while overlays are denied and becomes INVISIBLE once they are allowed.
        assertEquals(View.VISIBLE, button.getVisibility());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(guide).receiveResult(request.intent, 0, null);
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void overlayPromptStillHidesOnceAllowedAfterTheGuideIsRecreated() {
        // recreate() replaces the guide before the click, so the result has to reach the new
        // instance and hide its button.
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class).setup().recreate().get();
        View button = guide.findViewById(R.id.tv_overlay_permission);
        button.performClick();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(guide).receiveResult(shadowOf(guide).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(View.INVISIBLE, button.getVisibility());
    }

    @Test
    public void accessibilityPromptOpensItsSettingsAndHidesOnceEnabled() {
        GuidActivity guide = startGuide();
        View prompt = guide.findViewById(R.id.tv_enable_access);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        prompt.performClick();
        ShadowActivity.IntentForResult request = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, request.intent.getAction());
        // The accessibility prompt uses request code 3. As with overlays, it hides only after the
        // service appears in the enabled list.
        assertEquals(3, request.requestCode);

        shadowOf(guide).receiveResult(request.intent, 0, null);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        enableAccessibilityService();
        shadowOf(guide).receiveResult(request.intent, 0, null);
        assertEquals(View.INVISIBLE, prompt.getVisibility());
    }
}
