/*
 * Follows the same pattern as DeviceAdminEnableDialog: a custom layout whose OK and Cancel buttons
 * share one click handler. OK calls goToInfo and Cancel calls sureClicked; what each does is left
 * to the listener.
 */
package media.mixer.app.navigationgesture.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.listener.PermissionRequestListener;

/**
 * Shown when storage prompts are blocked: one button opens the app's settings page, the other
 * closes the app. Both close the dialog.
 */
public class PermissionRequestDialog extends AlertDialog implements View.OnClickListener {
    private PermissionRequestListener listener;

    public PermissionRequestDialog(Context context, PermissionRequestListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_permission_request);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ok:
                // The listener runs before dismiss, so anything it starts begins while the dialog
                // is still attached.
                listener.goToInfo();
                break;
            case R.id.tv_cancel:
                listener.sureClicked();
                break;
        }
        dismiss();
    }
}
