/*
 * Draws a small gesture bar as an overlay window at the bottom of the screen, turns touches on it
 * into broadcasts, and maps those broadcasts to system actions. A BroadcastReceiver registered in
 * onServiceConnected handles two kinds of intent. Control intents show, hide, resize or recolour
 * the bar, and gesture intents are each routed to executeAction with a slot number from 0 to 8.
 * The touch listener drags the bar along one axis at a time, clamps the drag at a threshold, and
 * on release classifies the gesture before snapping the bar back to its rest position. Gesture
 * state is kept in static fields, and the thresholds must be set in onCreate before any touch
 * arrives.
 */
package media.mixer.app.navigationgesture.services;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.databases.DBManager;
import media.mixer.app.navigationgesture.objects.ActionObject;
import media.mixer.app.navigationgesture.receivers.MyAdmin;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;
import media.mixer.app.navigationgesture.utils.Utils;

public class NavigationService extends AccessibilityService {

    /**
     * Pixel thresholds computed in onCreate. A drag beyond MIN_THRESH_HOLD rules out a tap, and
     * X_THRESH_HOLD and Y_THRESH_HOLD cap how far the bar can be displaced.
     */
    private static int MIN_THRESH_HOLD;
    private static int X_THRESH_HOLD;
    private static int Y_THRESH_HOLD;
    /**
     * Milliseconds that separate a tap from a long tap, two taps from a double tap, and a swipe
     * from a swipe-and-hold.
     */
    private static final int MAX_DURATION = 500;
    private static final int DEFAULT_LONG_PRESS_TIMEOUT = 500;
    /**
     * Time at which the bar first hit its clamp in the current drag; it is reset to 0 on every
     * release.
     */
    private static long LIMITED_MILESTONE;
    /**
     * Time of the previous tap release, used to pair taps into double taps; it starts at 0, so the
     * first tap always counts as single.
     */
    private static long TOUCH_UP_MILESTONE;
    private static boolean confirmLongtap;
    /**
     * pointMoved is set once the drag passes MIN_THRESH_HOLD. limited is set once the bar reaches
     * its clamp, and both are cleared again on the next press or release.
     */
    private static boolean pointDown, pointMoved,
            limited;
    /**
     * Count of taps released within MAX_DURATION of each other; its parity chooses between single
     * and double.
     */
    private static int tapCount;
    private ComponentName adminComponent;
    private DevicePolicyManager deviceManager;
    private long duration;
    private WindowManager windowManager;
    private View navigationView;
    /**
     * Overlay window parameters. Their x and y offsets from the bottom-centre rest position also
     * record the bar's current displacement, and the touch listener reads them on release.
     */
    private WindowManager.LayoutParams params;
    private long startTime;
    private ImageView imNavigationBar;
    private GestureDetector myGesture;
    private BroadcastReceiver mReceiver;
    private Context mContext;
    private Vibrator vibrator;

    public NavigationService() {
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {
        Log.e("MyService", "Service Interrupt");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The thresholds are static, so every instance of the service recomputes and shares them.
        mContext = getBaseContext();
        deviceManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdmin.class);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Values here are in dp and converted to pixels for the current display, so gestures need
        // the same physical distance on every screen density.
        Y_THRESH_HOLD = Utils.convertDpToPixel(25, mContext);
        X_THRESH_HOLD = Utils.convertDpToPixel(25, mContext);
        MIN_THRESH_HOLD = Utils.convertDpToPixel(5, mContext);
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        Log.e("MyService", "Service connected");
        // All control and gesture intents go through this one receiver. The touch listener
        // broadcasts gesture intents, and this receiver turns them back into slot numbers.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.ACTION_UPDATE_NAVIGATION_SIZE");
        filter.addAction("com.action.ACTION_UPDATE_NAVIGATION_COLOR");
        filter.addAction("com.action.ACTION_SHOW_NAVIGATION_BAR");
        filter.addAction("com.action.ACTION_HIDE_NAVIGATION_BAR");
        filter.addAction("com.action.ACTION_SINGLE_TAP");
        filter.addAction("com.action.ACTION_DOUBLE_TAP");
        filter.addAction("com.action.ACTION_LONG_TAP");
        filter.addAction("com.action.ACTION_SWIPE_UP");
        filter.addAction("com.action.ACTION_SWIPE_UP_HOLD");
        filter.addAction("com.action.ACTION_SWIPE_LEFT");
        filter.addAction("com.action.ACTION_SWIPE_LEFT_HOLD");
        filter.addAction("com.action.ACTION_SWIPE_RIGHT");
        filter.addAction("com.action.ACTION_SWIPE_RIGHT_HOLD");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    // The order matters: params must exist before addView, and the view must be
                    // inflated before initAndDeclareNavigation looks up the bar image inside it.
                    case "com.action.ACTION_SHOW_NAVIGATION_BAR":
                        initLayoutParams();
                        showNavigationBar();
                        initAndDeclareNavigation(navigationView, mContext);
                        PreferenceUtils.setServiceEnabled(true);
                        break;
                    case "com.action.ACTION_HIDE_NAVIGATION_BAR":
                        try {
                            // Any failure, such as the bar not being attached, is logged and
                            // ignored.
                            windowManager.removeViewImmediate(navigationView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "com.action.ACTION_UPDATE_NAVIGATION_SIZE":
                        try {
                            // Before the bar has been shown imNavigationBar is null, so the
                            // resulting exception is caught and the resize is skipped.
                            imNavigationBar.getLayoutParams().width = Utils.convertDpToPixel(PreferenceUtils.getBarWidth(), mContext);
                            imNavigationBar.getLayoutParams().height = Utils.convertDpToPixel(PreferenceUtils.getBarHeight(), mContext);
                            imNavigationBar.requestLayout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "com.action.ACTION_UPDATE_NAVIGATION_COLOR":
                        try {
                            // Re-running the full setup also reapplies the size and installs a
                            // fresh touch listener, which replaces the previous one.
                            initAndDeclareNavigation(navigationView, mContext);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // The slot numbers 0 to 8 are the positions passed to
                    // DBManager.getActionObject, in the order single, double, long, up, up-hold,
                    // left, left-hold, right, right-hold.
                    case "com.action.ACTION_SINGLE_TAP":
                        executeAction(0);
                        break;
                    case "com.action.ACTION_DOUBLE_TAP":
                        executeAction(1);
                        break;
                    case "com.action.ACTION_LONG_TAP":
                        executeAction(2);
                        break;
                    case "com.action.ACTION_SWIPE_UP":
                        executeAction(3);
                        break;
                    case "com.action.ACTION_SWIPE_UP_HOLD":
                        executeAction(4);
                        break;
                    case "com.action.ACTION_SWIPE_LEFT":
                        executeAction(5);
                        break;
                    case "com.action.ACTION_SWIPE_LEFT_HOLD":
                        executeAction(6);
                        break;
                    case "com.action.ACTION_SWIPE_RIGHT":
                        executeAction(7);
                        break;
                    case "com.action.ACTION_SWIPE_RIGHT_HOLD":
                        executeAction(8);
                        break;
                    default:
                        break;
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Only holders of this signature permission, the app itself, can send to it.
            registerReceiver(mReceiver, filter, getPackageName() + ".RECEIVER_NOT_EXPORTED", null);
        }
    }

    /**
     * Builds fresh window parameters each time the bar is shown, so the bar always starts at
     * offset 0,0, the position the touch logic treats as undisplaced.
     */
    private void initLayoutParams() {
        params = new WindowManager.LayoutParams();
        // Overlay windows must use TYPE_APPLICATION_OVERLAY from Android O onward; earlier
        // releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NOT_FOCUSABLE keeps input focus with the app underneath. NOT_TOUCH_MODAL lets touches
        // outside the bar's bounds reach the windows below it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        ;
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = 0;
    }

    /**
     * Inflates the view only once and reuses it when the bar is shown again after being hidden.
     */
    private void showNavigationBar() {
        if (navigationView == null) {
            LayoutInflater inflate = LayoutInflater.from(this.getBaseContext());
            navigationView = inflate.inflate(R.layout.navigation_view, null);
        }
        windowManager.addView(navigationView, params);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initAndDeclareNavigation(View view, Context mContext) {
        imNavigationBar = view.findViewById(R.id.im_navigation_bar);
        // SRC_IN tints the image's opaque pixels with the stored colour, including its alpha.
        imNavigationBar.setColorFilter(PreferenceUtils.getBarColorWithAlpha(), PorterDuff.Mode.SRC_IN);
        imNavigationBar.getLayoutParams().width = Utils.convertDpToPixel(PreferenceUtils.getBarWidth(), mContext);
        imNavigationBar.getLayoutParams().height = Utils.convertDpToPixel(PreferenceUtils.getBarHeight(), mContext);
        imNavigationBar.requestLayout();
        view.setOnTouchListener(new View.OnTouchListener() {
            // Per-drag state: the window offset and raw touch position captured on ACTION_DOWN,
            // from which each move is measured.
            int xPrec = 0, yPrec = 0;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    // Returning true claims the gesture, so the view also receives the MOVE and UP
                    // events that follow.
                    case MotionEvent.ACTION_DOWN:
                        pointDown = true;
                        pointMoved = false;
                        confirmLongtap = false;
                        vibrator.vibrate(30);
                        startTime = System.currentTimeMillis();
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        pointDown = false;
                        // The move handler zeroes the minor axis, so at most one of finalX and
                        // finalY is non-zero, and that one tells the swipe direction.
                        int finalX = params.x;
                        int finalY = params.y;
                        if (!confirmLongtap) {
                            // If the bar sits at its rest position, the gesture is a tap. A press
                            // longer than MAX_DURATION is a long tap; otherwise, if the finger
                            // never passed MIN_THRESH_HOLD, it counts as a tap.
                            if (finalX == 0 && finalY == 0) {
                                if ((System.currentTimeMillis() - startTime) > MAX_DURATION) {
                                    Log.e("abcde", " long tap");
                                    vibrator.vibrate(20);
                                    mContext.sendBroadcast(new Intent("com.action.ACTION_LONG_TAP"));
                                    confirmLongtap = true;
                                } else if (!pointMoved) {
                                    // A second tap within MAX_DURATION of the first is a double tap.
                                    tapCount = (System.currentTimeMillis() - TOUCH_UP_MILESTONE) < MAX_DURATION ? tapCount + 1 : 1;
                                    TOUCH_UP_MILESTONE = System.currentTimeMillis();
                                    // Example: releases at t=0 and t=300 give tapCount 1 and then
                                    // 2, sending a single tap and then a double tap. A third
                                    // release at t=600 gives 3, which sends a single tap again.
                                    mContext.sendBroadcast(new Intent(tapCount % 2 == 0 ? "com.action.ACTION_DOUBLE_TAP" : "com.action.ACTION_SINGLE_TAP"));
                                    Log.e("abcde", " single tap");
                                }
                            } else if (finalY != 0) {
                                // A swipe counts as a hold only if the bar stayed at its clamp for
                                // at least MAX_DURATION. Example: the clamp is reached at t=1000
                                // and released at t=1700, so 700 ms have passed and the
                                // swipe-and-hold intent is sent.
                                if (!limited || (System.currentTimeMillis() - LIMITED_MILESTONE) < MAX_DURATION) {
                                    mContext.sendBroadcast(new Intent("com.action.ACTION_SWIPE_UP"));
                                    Log.e("abcde", " up");
                                } else {
                                    mContext.sendBroadcast(new Intent("com.action.ACTION_SWIPE_UP_HOLD"));
                                    Log.e("abcde", " up hold");
                                }
                            } else if (finalX < 0) {
                                if (!limited || (System.currentTimeMillis() - LIMITED_MILESTONE) < MAX_DURATION) {
                                    mContext.sendBroadcast(new Intent("com.action.ACTION_SWIPE_LEFT"));
                                    Log.e("abcde", " left");
                                } else {
                                    mContext.sendBroadcast(new Intent("com.action.ACTION_SWIPE_LEFT_HOLD"));
                                    Log.e("abcde", " left hold");
                                }
                            } else {
                                if (!limited || (System.currentTimeMillis() - LIMITED_MILESTONE) < MAX_DURATION) {
                                    mContext.sendBroadcast(new Intent("com.action.ACTION_SWIPE_RIGHT"));
                                    Log.e("abcde", " right");
                                } else {
                                    mContext.sendBroadcast(new Intent("com.action.ACTION_SWIPE_RIGHT_HOLD"));
                                    Log.e("abcde", " right hold");
                                }
                            }
                        }
                        // Every release resets the displacement and hold state and snaps the bar
                        // back to rest, so the next gesture starts from 0,0.
                        LIMITED_MILESTONE = 0;
                        params.x = 0;
                        params.y = 0;
                        windowManager.updateViewLayout(view, params);
                        limited = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Offsets are measured in raw screen coordinates from the press point. The
                        // y value is negated because raw Y grows downward, while a bottom-gravity
                        // window's y offset grows upward.
                        xPrec = initialX + (int) (event.getRawX() - initialTouchX);
                        // Example: the finger moves from raw Y 2000 to 1960, so yPrec is 40 and
                        // the bar rises 40 px, capped at Y_THRESH_HOLD.
                        yPrec = -(initialY + (int) (event.getRawY() - initialTouchY));
                        if (Math.abs(xPrec) > MIN_THRESH_HOLD
                                || Math.abs(yPrec) > MIN_THRESH_HOLD) {
                            pointMoved = true;
                        }
                        // Only the dominant axis moves the bar; the other is zeroed. Example: with
                        // X_THRESH_HOLD at 50 px, a drag of dx=-80, dy=10 gives params.x=-50 and
                        // params.y=0.
                        if (Math.abs(xPrec) < Math.abs(yPrec)) {
                            if (Math.abs(yPrec) <= Y_THRESH_HOLD) {
                                params.y = yPrec;
                            } else {
                                params.y = Y_THRESH_HOLD;
                            }
                            params.x = 0;
                            windowManager.updateViewLayout(view, params);

                            // The vibration and the timestamp happen only on the first frame at
                            // the clamp. limited keeps them from repeating until the next release.
                            if (params.y == Y_THRESH_HOLD && !limited) {
                                limited = true;
                                vibrator.vibrate(20);
                                LIMITED_MILESTONE = System.currentTimeMillis();
                            }
                        } else {
                            if (Math.abs(xPrec) <= X_THRESH_HOLD) {
                                params.x = xPrec;
                            } else {
                                if (xPrec >= 0) {
                                    params.x = X_THRESH_HOLD;
                                } else {
                                    params.x = -X_THRESH_HOLD;
                                }
                            }
                            params.y = 0;
                            windowManager.updateViewLayout(view, params);

                            if (Math.abs(params.x) == X_THRESH_HOLD && !limited) {
                                limited = true;
                                vibrator.vibrate(20);
                                LIMITED_MILESTONE = System.currentTimeMillis();
                            }
                        }
                        return true;
                }
                // Other actions, such as ACTION_OUTSIDE delivered because of
                // FLAG_WATCH_OUTSIDE_TOUCH, are not consumed.
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("MyService", "Service destroyed");
        // The receiver exists only if onServiceConnected ran, hence the null check.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
        try {
            // The bar may never have been shown or may already be hidden; the exception is caught
            // and logged.
            windowManager.removeViewImmediate(navigationView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the action stored for a gesture slot and performs it. Action strings that match no
     * case do nothing.
     */
    private void executeAction(int actionPosition) {
        ActionObject actionObject = DBManager.INSTANCE.getActionObject(actionPosition);
        switch (actionObject.getAction()) {
            case "com.action.ACTION_HOME":
                performGlobalAction(GLOBAL_ACTION_HOME);
                break;
            case "com.action.ACTION_BACK":
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case "com.action.ACTION_RECENT":
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                break;
            case "com.action.ACTION_TURN_OFF":
                // Locking the screen needs an active device admin for MyAdmin; without one the
                // gesture is ignored.
                if (deviceManager.isAdminActive(adminComponent)) {
                    deviceManager.lockNow();
                }
                break;
            case "com.action.ACTION_POWER":
                // The power dialog and split screen global actions need API 21 and API 24
                // respectively; on older releases the gesture does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                }
                break;
            case "com.action.ACTION_NOTI":
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                break;
            case "com.action.ACTION_SETTING":
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                break;
            case "com.action.ACTION_SPLIT_SCREEN":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                }
                break;
            case "com.action.ACTION_NO_ACTION":
                break;
            case "com.action.ACTION_LAUNCH_APP":
                // The action's data field holds the package to launch; an empty value means no app
                // has been chosen yet.
                String packageName = DBManager.INSTANCE.getActionObject(actionPosition).getData();
                if (!packageName.equals("")) {
                    try {
                        // If the package has no launch intent, the resulting exception is caught.
                        // NEW_TASK is needed because the activity is started from a service rather
                        // than from an activity.
                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
