/*
 * Lets the user build an opaque color with three 0–255 sliders, starting from the bar color saved
 * in PreferenceUtils, and hands the result to a ColorPickerListener when OK is pressed. onCreate
 * inflates the layout, looks up the views and registers this dialog as the slider and button
 * listener. It then loads the saved color and spreads its red, green and blue parts across the
 * sliders. Each user move of a slider rebuilds the color from all three progresses and tints the
 * preview, and colorCreated holds that latest value until OK reads it.
 */
package media.mixer.app.navigationgesture.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.listener.ColorPickerListener;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;

/**
 * Dialog with 3 seekbar to pick color
 */
public class ColorPickerDialog extends AlertDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ImageView imColor;
    private SeekBar sbRed;
    private SeekBar sbGreen;
    private SeekBar sbBlue;
    private TextView tvCancel;
    private TextView tvOk;

    private int[] RGBs = new int[3];
    /**
     * Color shown in the preview and returned on OK; it starts as the saved preference color,
     * alpha included, and becomes fully opaque after the first slider drag.
     */
    private int colorCreated;

    private Context context;
    private ColorPickerListener listener;

    public ColorPickerDialog(Context context, ColorPickerListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_color_picker);

        initViews();
        initAction();
        declareUI();
    }

    private void initViews() {
        imColor = findViewById(R.id.im_color);

        sbRed = findViewById(R.id.sb_red);
        sbGreen = findViewById(R.id.sb_green);
        sbBlue = findViewById(R.id.sb_blue);

        tvCancel = findViewById(R.id.tv_cancel);
        tvOk = findViewById(R.id.tv_ok);
    }

    /**
     * Convert color from 3 seekbar to INT
     *
     * @return the color is converted
     */

    private int getColorFromRGBSeekbar() {
        // Color.rgb sets alpha to 255, so for progresses 255, 0 and 128 this returns 0xFFFF0080.
        return Color.rgb(this.sbRed.getProgress(), this.sbGreen.getProgress(), this.sbBlue.getProgress());
    }

    private void initAction() {
        sbRed.setOnSeekBarChangeListener(this);
        sbGreen.setOnSeekBarChangeListener(this);
        sbBlue.setOnSeekBarChangeListener(this);

        tvCancel.setOnClickListener(this);
        tvOk.setOnClickListener(this);
    }

    /**
     * Convert color from INT to array of 3 int values ( red - green - blue )
     *
     * @param color the color is gonna be convert
     * @return an array of RGB to assign those values on 3 seekbars
     */

    private int[] getRGBFromColor(int color) {
        // Each channel is pulled from its byte of the packed int, so 0xFF3366CC gives {51, 102,
        // 204}; the alpha byte is dropped.
        int[] RGBs = new int[3];

        RGBs[0] = Color.red(color);
        RGBs[1] = Color.green(color);
        RGBs[2] = Color.blue(color);

        return RGBs;
    }

    private void declareUI() {
        this.colorCreated = PreferenceUtils.getBarColor();
        // MULTIPLY blends the color with the preview image's own pixels rather than painting over
        // them.
        imColor.setColorFilter(colorCreated, PorterDuff.Mode.MULTIPLY);

        sbRed.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        sbRed.getThumb().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        sbGreen.getProgressDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
        sbGreen.getThumb().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);

        sbBlue.getProgressDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
        sbBlue.getThumb().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);

        // The max has to be raised before setProgress below, because progress is clamped to the
        // current max; a channel of 204 would otherwise be cut down to the default of 100.
        sbRed.setMax(255);
        sbGreen.setMax(255);
        sbBlue.setMax(255);

        RGBs = getRGBFromColor(colorCreated);

        // These programmatic changes reach onProgressChanged with fromUser false, so colorCreated
        // keeps the loaded value.
        sbRed.setProgress(RGBs[0]);
        sbGreen.setProgress(RGBs[1]);
        sbBlue.setProgress(RGBs[2]);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only touch-driven changes are handled; all three cases do the same work because the
        // color always depends on every slider.
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_red: {
                    this.colorCreated = getColorFromRGBSeekbar();
                    imColor.setColorFilter(colorCreated, PorterDuff.Mode.MULTIPLY);
                }
                break;

                case R.id.sb_green: {
                    this.colorCreated = getColorFromRGBSeekbar();
                    imColor.setColorFilter(colorCreated, PorterDuff.Mode.MULTIPLY);
                }
                break;

                case R.id.sb_blue: {
                    this.colorCreated = getColorFromRGBSeekbar();
                    imColor.setColorFilter(colorCreated, PorterDuff.Mode.MULTIPLY);
                }
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        // Cancel closes without notifying the listener; OK passes colorCreated first and then
        // closes.
        switch (view.getId()) {
            case R.id.tv_cancel: {
                this.dismiss();
            }
            break;

            case R.id.tv_ok: {
                listener.onOkClicked(this.colorCreated);

                this.dismiss();
            }
            break;
        }
    }
}
