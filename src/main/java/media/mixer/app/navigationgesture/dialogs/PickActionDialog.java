/*
 * Shows ten possible actions for one gesture, ticks the one currently stored for it, and reports
 * the user's choice to a PickActionListener. The gesture's ActionObject is read from DBManager
 * when the dialog is constructed, so the tick reflects the database at that moment, not at display
 * time. onCreate inflates the layout, finds the rows and tick images, sets the title and the
 * initial tick in declareUI, and only then makes the rows clickable. Each row click moves the
 * tick, closes the dialog and calls the listener; turn-off-screen and launch-app go to their own
 * listener methods with only the gesture id.
 */
package media.mixer.app.navigationgesture.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.databases.DBManager;
import media.mixer.app.navigationgesture.listener.PickActionListener;
import media.mixer.app.navigationgesture.objects.ActionObject;

public class PickActionDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private PickActionListener listener;
    private ActionObject actionObject;
    /**
     * Index of the gesture being edited; 0 through 8 pick a title in declareUI, and the same value
     * is passed back in every listener call.
     */
    private int gestureID;

    private TextView tvTitle;
    private LinearLayout layoutNoAction;
    private LinearLayout layoutHome;
    private LinearLayout layoutBack;
    private LinearLayout layoutRecentApp;
    private LinearLayout layoutPowerMenu;
    private LinearLayout layoutNotification;
    private LinearLayout layoutQuickSettings;
    private LinearLayout layoutSwitchKeyboard;
    private LinearLayout layoutTurnOffScreen;
    private LinearLayout layoutLaunchApp;
    private ImageView rbNoAction;
    private ImageView rbHome;
    private ImageView rbBack;
    private ImageView rbRecentApp;
    private ImageView rbPowerMenu;
    private ImageView rbNotification;
    private ImageView rbQuickSettings;
    private ImageView rbSwitchKeyboard;
    private ImageView rbTurnOffScreen;
    private ImageView rbLaunchApp;

    /**
     * Tick images in position order 0–9; setImageViewState, declareUI and onClick all rely on this
     * order matching the action rows.
     */
    private ImageView[] rbIcons;

    public PickActionDialog(Context context, int gestureID, PickActionListener listener) {
        super(context);

        this.context = context;
        this.gestureID = gestureID;
        // Loaded once here; the string switch on its action in declareUI needs a non-null value,
        // since a Java string switch throws NullPointerException on null.
        this.actionObject = DBManager.INSTANCE.getActionObject(gestureID);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_pick_action);

        initViews();
        declareUI();
        initAction();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);

        layoutNoAction = findViewById(R.id.layout_no_action);
        layoutHome = findViewById(R.id.layout_home);
        layoutBack = findViewById(R.id.layout_back);
        layoutRecentApp = findViewById(R.id.layout_recent_app);
        layoutPowerMenu = findViewById(R.id.layout_power_menu);
        layoutNotification = findViewById(R.id.layout_notification);
        layoutQuickSettings = findViewById(R.id.layout_quick_settings);
        layoutSwitchKeyboard = findViewById(R.id.layout_switch_keyboard);
        layoutTurnOffScreen = findViewById(R.id.layout_turn_off_screen);
        layoutLaunchApp = findViewById(R.id.layout_launch_app);

        rbNoAction = findViewById(R.id.rb_no_action);
        rbHome = findViewById(R.id.rb_home);
        rbBack = findViewById(R.id.rb_back);
        rbRecentApp = findViewById(R.id.rb_recent_app);
        rbPowerMenu = findViewById(R.id.rb_power_menu);
        rbNotification = findViewById(R.id.rb_notification);
        rbQuickSettings = findViewById(R.id.rb_quick_settings);
        rbSwitchKeyboard = findViewById(R.id.rb_switch_keyboard);
        rbTurnOffScreen = findViewById(R.id.rb_turn_off_screen);
        rbLaunchApp = findViewById(R.id.rb_launch_app);
    }

    private void declareUI() {
        // Gesture ids outside 0–8 match no case and leave the title as the layout sets it.
        switch (gestureID) {
            case 0:
                tvTitle.setText(context.getString(R.string.single_tap));
                break;

            case 1:
                tvTitle.setText(context.getString(R.string.double_tap));
                break;

            case 2:
                tvTitle.setText(context.getString(R.string.long_press));
                break;

            case 3:
                tvTitle.setText(context.getString(R.string.swipe_up));
                break;

            case 4:
                tvTitle.setText(context.getString(R.string.swipe_up_and_hold));
                break;

            case 5:
                tvTitle.setText(context.getString(R.string.swipe_left));
                break;

            case 6:
                tvTitle.setText(context.getString(R.string.swipe_left_and_hold));
                break;

            case 7:
                tvTitle.setText(context.getString(R.string.swipe_right));
                break;

            case 8:
                tvTitle.setText(context.getString(R.string.swipe_right_and_hold));
                break;
        }

        // Maps the stored action string to a row position; for example "com.action.ACTION_BACK"
        // gives 2, ticking rbBack and clearing the other nine. Any string not listed, including
        // the no-action value written by onClick, falls to position 0.
        switch (actionObject.getAction()) {
            case "com.action.ACTION_HOME":
                setImageViewState(1);
                break;

            case "com.action.ACTION_BACK":
                setImageViewState(2);
                break;

            case "com.action.ACTION_RECENT":
                setImageViewState(3);
                break;

            case "com.action.ACTION_POWER":
                setImageViewState(4);
                break;

            case "com.action.ACTION_NOTI":
                setImageViewState(5);
                break;

            case "com.action.ACTION_SETTING":
                setImageViewState(6);
                break;

            // Position 7 is the switch-keyboard row, whose click stores this same split-screen
            // string, so the stored value and the tick stay in step.
            case "com.action.ACTION_SPLIT_SCREEN":
                setImageViewState(7);
                break;

            case "com.action.ACTION_TURN_OFF":
                setImageViewState(8);
                break;

            case "com.action.ACTION_LAUNCH_APP":
                setImageViewState(9);
                break;

            default:
                setImageViewState(0);
                break;
        }
    }

    private void setImageViewState(int position) {
        // The array is rebuilt on every call from the current fields, so this must run after
        // initViews for the entries to be the looked-up views.
        rbIcons = new ImageView[10];

        rbIcons[0] = rbNoAction;
        rbIcons[1] = rbHome;
        rbIcons[2] = rbBack;
        rbIcons[3] = rbRecentApp;
        rbIcons[4] = rbPowerMenu;
        rbIcons[5] = rbNotification;
        rbIcons[6] = rbQuickSettings;
        rbIcons[7] = rbSwitchKeyboard;
        rbIcons[8] = rbTurnOffScreen;
        rbIcons[9] = rbLaunchApp;

        // Exactly one image gets ic_tick when position is 0–9; any other position leaves all ten
        // unticked.
        for (int i = 0; i < rbIcons.length; i++) {
            try {
                if (i == position) {
                    rbIcons[i].setImageResource(R.drawable.ic_tick);
                } else {
                    rbIcons[i].setImageResource(R.drawable.ic_notick);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Registered after declareUI, so the initial tick is in place before any row can be clicked.
     */
    private void initAction() {
        layoutNoAction.setOnClickListener(this);
        layoutHome.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        layoutRecentApp.setOnClickListener(this);
        layoutPowerMenu.setOnClickListener(this);
        layoutNotification.setOnClickListener(this);
        layoutQuickSettings.setOnClickListener(this);
        layoutSwitchKeyboard.setOnClickListener(this);
        layoutTurnOffScreen.setOnClickListener(this);
        layoutLaunchApp.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each case follows the same order: move the tick, dismiss, then notify with the gesture
        // id and a fresh ActionObject whose second value is empty.
        switch (view.getId()) {
            case R.id.layout_no_action: {
                setImageViewState(0);
                dismiss();
                listener.onActionPicked(gestureID, new ActionObject("com.action.ACTION_NO_ACTION", ""));
            }
            break;

            case R.id.layout_home: {
                setImageViewState(1);
                dismiss();
                listener.onActionPicked(gestureID, new ActionObject("com.action.ACTION_HOME", ""));
            }
            break;

            case R.id.layout_back: {
                setImageViewState(2);
                dismiss();
                listener.onActionPicked(gestureID, new ActionObject("com.action.ACTION_BACK", ""));
            }
            break;

            case R.id.layout_recent_app: {
                setImageViewState(3);
                dismiss();
                listener.onActionPicked(gestureID, new ActionObject("com.action.ACTION_RECENT", ""));
            }
            break;

            case R.id.layout_power_menu: {
                setImageViewState(4);
                dismiss();
                listener.onActionPicked(gestureID, new ActionObject("com.action.ACTION_POWER", ""));
            }
            break;

            case R.id.layout_notification: {
                setImageViewState(5);
                dismiss();
                listener.onActionPicked(gestureID, new ActionObject("com.action.ACTION_NOTI", ""));
            }
            break;

            case R.id.layout_quick_settings: {
                setImageViewState(6);
                dismiss();
                listener.onActionPicked(gestureID, new ActionObject("com.action.ACTION_SETTING", ""));
            }
            break;

            case R.id.layout_switch_keyboard: {
                setImageViewState(7);
                dismiss();
                listener.onActionPicked(gestureID, new ActionObject("com.action.ACTION_SPLIT_SCREEN", ""));
            }
            break;

            case R.id.layout_turn_off_screen: {
                setImageViewState(8);
                dismiss();
                // No ActionObject is built here; the listener decides what to store for turning
                // the screen off.
                listener.onTurnOffScreenPicked(gestureID);
            }
            break;

            case R.id.layout_launch_app: {
                setImageViewState(9);
                dismiss();
                // The app choice happens outside this dialog, so only the gesture id is passed on.
                listener.onLauncheAppPicked(gestureID);
            }
            break;
        }
    }
}
