/*
 * Dialog built from its own layout: onCreate sets the content and wires OK and Cancel to one click
 * handler. Each button first calls its listener method, then the dialog closes in both cases.
 */
package media.mixer.app.navigationgesture.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.listener.DeviceAdminEnableListener;

/**
 * Tells that turning the screen off needs device admin. OK and Cancel notify the listener and
 * close the dialog.
 */
public class DeviceAdminEnableDialog extends AlertDialog implements View.OnClickListener {
    private DeviceAdminEnableListener listener;

    public DeviceAdminEnableDialog(Context context, DeviceAdminEnableListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_admin);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                listener.onOkClicked();
                break;
            case R.id.tv_cancel:
                listener.onCancelClicked();
                break;
        }
        // dismiss comes after the switch, so both buttons close the dialog whatever the listener
        // does, and the listener runs while the dialog is still showing.
        dismiss();
    }
}
