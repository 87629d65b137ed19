/*
 * Builds the settings screen from stored preferences and writes each change straight back, then
 * broadcasts an action string with no extras so the bar can refresh. The gesture list lives in a
 * GestureFragment kept in a field, so device-admin results can be handed to it. The guide opens on
 * every create while the first-launch flag is set. It also opens when the switch is turned on
 * without the accessibility service enabled or, from Android M on, without overlay permission.
 */
package media.mixer.app.navigationgesture.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.dialogs.ColorPickerDialog;
import media.mixer.app.navigationgesture.fragments.GestureFragment;
import media.mixer.app.navigationgesture.listener.ColorPickerListener;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;
import media.mixer.app.navigationgesture.utils.Utils;

/**
 * The main screen: the bar's switch, colour and size, and the gesture list. Back opens the exit
 * screen.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private GestureFragment gestureFragment;
    private SwitchCompat swNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gestureFragment = new GestureFragment();
        // replace removes any fragment already in layout_gesture, so only the one held in
        // gestureFragment stays there.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_gesture, gestureFragment).commit();

        swNavigation = findViewById(R.id.sw_navigation);
        // The switch is set before its listener is attached, so restoring the stored state sends
        // no broadcast.
        swNavigation.setChecked(PreferenceUtils.isServiceEnabled());
        swNavigation.setOnCheckedChangeListener(this);
        findViewById(R.id.layout_color).setOnClickListener(this);
        SeekBar sbWidth = findViewById(R.id.sb_width);
        SeekBar sbHeight = findViewById(R.id.sb_height);
        // The bars likewise get their stored dp values before listeners are attached;
        // onProgressChanged would skip these calls anyway, since fromUser is false.
        sbWidth.setProgress(PreferenceUtils.getBarWidth());
        sbHeight.setProgress(PreferenceUtils.getBarHeight());
        sbWidth.setOnSeekBarChangeListener(this);
        sbHeight.setOnSeekBarChangeListener(this);

        if (PreferenceUtils.isFirstLaunch()) {
            startActivity(new Intent(this, GuidActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            PreferenceUtils.setServiceEnabled(false);
            sendBroadcast(new Intent("com.action.ACTION_HIDE_NAVIGATION_BAR"));
        } else if (Utils.isAccessibilityServiceEnabled(this)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this))) {
            sendBroadcast(new Intent("com.action.ACTION_SHOW_NAVIGATION_BAR"));
        } else {
            // setChecked(false) calls this listener again, which takes the off branch: it stores
            // false and broadcasts hide before the guide opens.
            swNavigation.setChecked(false);
            startActivity(new Intent(this, GuidActivity.class));
        }
    }

    @Override
    public void onClick(View view) {
        // layout_color is the only click target registered, and the colour is stored and announced
        // only when the dialog reports OK.
        new ColorPickerDialog(this, new ColorPickerListener() {
            @Override
            public void onOkClicked(int color) {
                PreferenceUtils.setBarColor(color);
                sendBroadcast(new Intent("com.action.ACTION_UPDATE_NAVIGATION_COLOR"));
            }
        }).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips progress set by code, such as setProgress in onCreate.
        if (!fromUser) {
            return;
        }
        if (seekBar.getId() == R.id.sb_width) {
            PreferenceUtils.setBarWidth(progress);
        } else {
            PreferenceUtils.setBarHeight(progress);
        }
        // One broadcast covers both bars; the intent carries no extras, so the new size exists
        // only in the stored preferences.
        sendBroadcast(new Intent("com.action.ACTION_UPDATE_NAVIGATION_SIZE"));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GestureFragment asks for device admin through this activity, with code 5.
        if (requestCode == 5) {
            gestureFragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never finishes this activity directly; ExitActivity decides whether the app leaves.
        startActivity(new Intent(this, ExitActivity.class));
    }
}
