/*
 * Lets the user assign an action to each of nine gestures and shows the stored choice beside each
 * row. Clicking a row stores its gesture ID in currentGestureID and opens PickActionDialog; its
 * callbacks write an ActionObject through DBManager.INSTANCE and then call declareUI, which reads
 * all nine titles again. Turning off the screen needs device admin: if admin is inactive, a dialog
 * leads to the system admin screen with request code 5, and onActivityResult stores the action for
 * currentGestureID once admin is active. Launching an app goes through PickAppDialog, which stores
 * the chosen package name as the action data.
 */
package media.mixer.app.navigationgesture.fragments;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Objects;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.databases.DBManager;
import media.mixer.app.navigationgesture.dialogs.DeviceAdminEnableDialog;
import media.mixer.app.navigationgesture.dialogs.PickActionDialog;
import media.mixer.app.navigationgesture.dialogs.PickAppDialog;
import media.mixer.app.navigationgesture.listener.DeviceAdminEnableListener;
import media.mixer.app.navigationgesture.listener.PickActionListener;
import media.mixer.app.navigationgesture.listener.PickAppListener;
import media.mixer.app.navigationgesture.objects.ActionObject;
import media.mixer.app.navigationgesture.receivers.MyAdmin;
import media.mixer.app.navigationgesture.utils.Utils;

public class GestureFragment extends Fragment implements View.OnClickListener {
    private Context context;

    /**
     * Rows the user taps, one per gesture; onClick maps each row's id to a gesture ID.
     */
    private LinearLayout layoutSingle, layoutDouble, layoutLongPress;

    private LinearLayout layoutSwipeUp, layoutSwipeLeft, layoutSwipeRight, layoutSwipeUpHold, layoutSwipeLeftHold, layoutSwipeRightHold;

    /**
     * Labels showing the title of the action stored for each gesture, filled by declareUI.
     */
    private TextView tvActionSingle, tvActionDouble, tvActionLongPress;

    private TextView tvActionSwipeUp, tvActionSwipeLeft, tvActionSwipeRight, tvActionSwipeUpHold, tvActionSwipeLeftHold, tvActionSwipeRightHold;

    private DevicePolicyManager deviceManager;
    /**
     * Names the MyAdmin receiver; isAdminActive on it decides whether turning off the screen can
     * be assigned at once.
     */
    private ComponentName adminComponent;

    /**
     * Gesture whose dialog was opened last, and -1 until a row is clicked. onActivityResult reads
     * it for the device-admin result because request code 5 carries no gesture ID.
     */
    private int currentGestureID = -1;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = Objects.requireNonNull(getActivity()).getApplicationContext();
        deviceManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(context, MyAdmin.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gesture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, because declareUI and initAction use the views it looks up.
        initUI(view);
        declareUI();
        initAction();
    }

    private void initUI(View view) {
        layoutSingle = view.findViewById(R.id.layout_single);
        layoutDouble = view.findViewById(R.id.layout_double);
        layoutLongPress = view.findViewById(R.id.layout_long_press);

        layoutSwipeUp = view.findViewById(R.id.layout_swipe_up);
        layoutSwipeUpHold = view.findViewById(R.id.layout_swipe_up_hold);
        layoutSwipeLeft = view.findViewById(R.id.layout_swipe_left);
        layoutSwipeLeftHold = view.findViewById(R.id.layout_swipe_left_hold);
        layoutSwipeRight = view.findViewById(R.id.layout_swipe_right);
        layoutSwipeRightHold = view.findViewById(R.id.layout_swipe_right_hold);

        tvActionSingle = view.findViewById(R.id.tv_action_single);
        tvActionDouble = view.findViewById(R.id.tv_action_double);
        tvActionLongPress = view.findViewById(R.id.tv_action_long_press);

        tvActionSwipeUp = view.findViewById(R.id.tv_action_swipe_up);
        tvActionSwipeUpHold = view.findViewById(R.id.tv_action_swipe_up_hold);
        tvActionSwipeLeft = view.findViewById(R.id.tv_action_swipe_left);
        tvActionSwipeLeftHold = view.findViewById(R.id.tv_action_swipe_left_hold);
        tvActionSwipeRight = view.findViewById(R.id.tv_action_swipe_right);
        tvActionSwipeRightHold = view.findViewById(R.id.tv_action_swipe_right_hold);
    }

    private void declareUI() {
        // Gesture IDs: 0 single tap, 1 double tap, 2 long press, 3 swipe up, 4 swipe up and hold,
        // 5 swipe left, 6 swipe left and hold, 7 swipe right, 8 swipe right and hold. onClick and
        // the database use the same numbers.
        tvActionSingle.setText(getActionTitleFromID(context, 0));
        tvActionDouble.setText(getActionTitleFromID(context, 1));
        tvActionLongPress.setText(getActionTitleFromID(context, 2));

        tvActionSwipeUp.setText(getActionTitleFromID(context, 3));
        tvActionSwipeUpHold.setText(getActionTitleFromID(context, 4));
        tvActionSwipeLeft.setText(getActionTitleFromID(context, 5));
        tvActionSwipeLeftHold.setText(getActionTitleFromID(context, 6));
        tvActionSwipeRight.setText(getActionTitleFromID(context, 7));
        tvActionSwipeRightHold.setText(getActionTitleFromID(context, 8));

        // When device admin is not active, DBManager.removeDeviceAdmin is called and all nine
        // titles are read again, so the labels match what the database holds after that call.
        if (!deviceManager.isAdminActive(adminComponent)) {
            DBManager.INSTANCE.removeDeviceAdmin();

            tvActionSingle.setText(getActionTitleFromID(context, 0));
            tvActionDouble.setText(getActionTitleFromID(context, 1));
            tvActionLongPress.setText(getActionTitleFromID(context, 2));

            tvActionSwipeUp.setText(getActionTitleFromID(context, 3));
            tvActionSwipeUpHold.setText(getActionTitleFromID(context, 4));
            tvActionSwipeLeft.setText(getActionTitleFromID(context, 5));
            tvActionSwipeLeftHold.setText(getActionTitleFromID(context, 6));
            tvActionSwipeRight.setText(getActionTitleFromID(context, 7));
            tvActionSwipeRightHold.setText(getActionTitleFromID(context, 8));
        }
    }

    private void initAction() {
        layoutSingle.setOnClickListener(this);
        layoutDouble.setOnClickListener(this);
        layoutLongPress.setOnClickListener(this);

        layoutSwipeUp.setOnClickListener(this);
        layoutSwipeUpHold.setOnClickListener(this);
        layoutSwipeLeft.setOnClickListener(this);
        layoutSwipeLeftHold.setOnClickListener(this);
        layoutSwipeRight.setOnClickListener(this);
        layoutSwipeRightHold.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id not listed falls to default and opens nothing.
        switch (v.getId()) {
            case R.id.layout_single:
                showPickActionDialog(0);
                break;
            case R.id.layout_double:
                showPickActionDialog(1);
                break;
            case R.id.layout_long_press:
                showPickActionDialog(2);
                break;
            case R.id.layout_swipe_up:
                showPickActionDialog(3);
                break;
            case R.id.layout_swipe_up_hold:
                showPickActionDialog(4);
                break;
            case R.id.layout_swipe_left:
                showPickActionDialog(5);
                break;
            case R.id.layout_swipe_left_hold:
                showPickActionDialog(6);
                break;
            case R.id.layout_swipe_right:
                showPickActionDialog(7);
                break;
            case R.id.layout_swipe_right_hold:
                showPickActionDialog(8);
                break;
            default:
                break;
        }
    }

    private void showPickActionDialog(final int gestureID) {
        // Kept in a field because the admin flow ends in onActivityResult, where only the request
        // code arrives.
        currentGestureID = gestureID;
        PickActionDialog dialog = new PickActionDialog(getActivity(), gestureID, new PickActionListener() {
            @Override
            public void onActionPicked(int gestureID, ActionObject action) {
                // Each change is written first, then declareUI refreshes all nine labels, not only
                // the one that was edited.
                DBManager.INSTANCE.updateAction(gestureID, action);
                declareUI();
            }

            @Override
            public void onTurnOffScreenPicked(final int gestureID) {
                // With admin active, the turn-off action is stored at once with empty data.
                // Otherwise nothing is stored until the admin screen returns.
                if (deviceManager.isAdminActive(adminComponent)) {
                    DBManager.INSTANCE.updateAction(gestureID, new ActionObject("com.action.ACTION_TURN_OFF", ""));
                    declareUI();
                } else {
                    DeviceAdminEnableDialog dialog = new DeviceAdminEnableDialog(getActivity(), new DeviceAdminEnableListener() {
                        @Override
                        public void onOkClicked() {
                            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                            // Request code 5 is the value onActivityResult matches; the action is
                            // saved there for currentGestureID if admin was granted.
                            getActivity().startActivityForResult(intent, 5);
                        }

                        // Cancelling stores nothing, so the gesture keeps its previous action.
                        @Override
                        public void onCancelClicked() {

                        }
                    });

                    // A transparent window background lets the dialog's own layout show, with the
                    // DialogAnim transition and no title bar.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.show();
                }
            }

            @Override
            public void onLauncheAppPicked(final int gestureID) {
                // Launching an app needs a package name, so a second dialog picks one before
                // anything is stored.
                showPickAppDialog(gestureID);
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void showPickAppDialog(final int gestureID) {
        PickAppDialog dialog = new PickAppDialog(getActivity(), new PickAppListener() {
            @Override
            public void onAppPicked(String packageName) {
                // The package name goes in the data field; getActionTitleFromID later turns it
                // into the app's label.
                DBManager.INSTANCE.updateAction(gestureID, new ActionObject("com.action.ACTION_LAUNCH_APP", packageName));
                declareUI();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // Called after show(), this makes the app-list dialog full width while its height wraps
        // the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private String getActionTitleFromID(Context context, int gestureID) {
        String titleResult;
        // The database is read for every title, so the labels match the stored values at the
        // moment declareUI runs.
        String action = DBManager.INSTANCE.getActionObject(gestureID).getAction();
        // Each known action string maps to a string resource. Any other value falls to default and
        // shows the no-action title; for example "com.action.ACTION_BACK" shows R.string.back.
        switch (action) {
            case "com.action.ACTION_NO_ACTION":
                titleResult = context.getString(R.string.no_action);
                break;
            case "com.action.ACTION_HOME":
                titleResult = context.getString(R.string.home);
                break;
            case "com.action.ACTION_BACK":
                titleResult = context.getString(R.string.back);
                break;
            case "com.action.ACTION_RECENT":
                titleResult = context.getString(R.string.recent_apps);
                break;
            case "com.action.ACTION_POWER":
                titleResult = context.getString(R.string.power_menu);
                break;
            case "com.action.ACTION_NOTI":
                titleResult = context.getString(R.string.notifications);
                break;
            case "com.action.ACTION_SETTING":
                titleResult = context.getString(R.string.quick_settings);
                break;
            case "com.action.ACTION_SPLIT_SCREEN":
                titleResult = context.getString(R.string.split_screen);
                break;
            case "com.action.ACTION_TURN_OFF":
                titleResult = context.getString(R.string.turn_off_screen);
                break;
            case "com.action.ACTION_LAUNCH_APP":
                // The title is the launch text, ": ", then the label Utils.getApplicationLabel
                // returns for the stored package name. The ActionObject is read a second time
                // here, and the label lookup uses the field context.
                titleResult = context.getString(R.string.launch_an_app) + ": " + Utils.getApplicationLabel(this.context, DBManager.INSTANCE.getActionObject(gestureID).getData());
                break;
            default:
                titleResult = context.getString(R.string.no_action);
                break;
        }

        return titleResult;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            // The action is stored only if admin was actually enabled; a refusal leaves the
            // gesture unchanged.
            if (deviceManager.isAdminActive(adminComponent)) {
                DBManager.INSTANCE.updateAction(currentGestureID, new ActionObject("com.action.ACTION_TURN_OFF", ""));
                declareUI();
                // Also broadcasts the update action, so any receiver registered for it learns of
                // the change.
                context.sendBroadcast(new Intent("com.action.ACTION_UPDATE_MAIN_ACTIVITY"));
            }
        } else {
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
