/*
 * Asks for the external-storage read and write permissions and keeps asking until they are granted
 * or the user blocks the prompt. The accept link sends a request with code 2.
 * onRequestPermissionsResult hides the link on success and asks again if the system would still
 * show the prompt. Otherwise it shows a dialog that can't be cancelled, which either opens this
 * app's settings page with code 4 or broadcasts the finish-app action. onActivityResult makes the
 * same decision after the settings page returns.
 */
package media.mixer.app.navigationgesture.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.dialogs.PermissionRequestDialog;
import media.mixer.app.navigationgesture.listener.PermissionRequestListener;
import media.mixer.app.navigationgesture.utils.Utils;

public class RequestPermissionFragment extends Fragment {
    /**
     * The two permissions are requested together; each grant check passes both to
     * Utils.checkPermission and compares its single result with PERMISSION_GRANTED.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Context context;

    private TextView tvAcceptNow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_request_permission, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAcceptNow = view.findViewById(R.id.tv_accept_now);

        // GONE removes the link from the layout when the permissions are already granted.
        if (Utils.checkPermission(PERMISSIONS, context) == PackageManager.PERMISSION_GRANTED) {
            tvAcceptNow.setVisibility(View.GONE);
        } else {
            tvAcceptNow.setVisibility(View.VISIBLE);
        }

        tvAcceptNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click after the permissions were granted does nothing.
                if (Utils.checkPermission(PERMISSIONS, context) == PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Runtime requests exist only from API 23, so below it the click has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getActivity().requestPermissions(PERMISSIONS, 2);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            if (Utils.checkPermission(PERMISSIONS, context) == PackageManager.PERMISSION_GRANTED) {
                tvAcceptNow.setVisibility(View.GONE);
            } else {
                // After a denial marked "don't ask again", the rationale check returns false and
                // the system prompt would not appear again, so the dialog points to settings
                // instead. For example, a plain denial gives true and takes the branch that asks
                // again, while a "don't ask again" denial gives false and shows the dialog.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionRequestDialog dialog = new PermissionRequestDialog(getActivity(), new PermissionRequestListener() {
                        @Override
                        public void goToInfo() {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            // Code 4 brings the user back to onActivityResult, which repeats this
                            // same decision.
                            getActivity().startActivityForResult(intent, 4);
                        }

                        @Override
                        public void sureClicked() {
                            // Leaving the app is left to whichever receiver handles the finish
                            // broadcast.
                            context.sendBroadcast(new Intent("com.action.ACTION_FINISH_APP"));
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // Neither back nor a touch outside closes it, so one of the two buttons must
                    // be chosen.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    if (Utils.checkPermission(PERMISSIONS, context) != PackageManager.PERMISSION_GRANTED) {
                        // Asks again right away, so each plain denial brings the prompt back.
                        getActivity().requestPermissions(PERMISSIONS, 2);
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when the user comes back from the app details page.
        if (requestCode == 4) {
            if (Utils.checkPermission(PERMISSIONS, context) == PackageManager.PERMISSION_GRANTED) {
                // INVISIBLE here keeps the link's space, unlike the GONE used in the other paths.
                tvAcceptNow.setVisibility(View.INVISIBLE);
            } else {
                // The same choice as after a denied request: if the permission is still blocked,
                // the dialog appears again. The user stays in this loop until granting the
                // permission or choosing to leave.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionRequestDialog dialog = new PermissionRequestDialog(getActivity(), new PermissionRequestListener() {
                        @Override
                        public void goToInfo() {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            getActivity().startActivityForResult(intent, 4);
                        }

                        @Override
                        public void sureClicked() {
                            context.sendBroadcast(new Intent("com.action.ACTION_FINISH_APP"));
                        }
                    });
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setWindowAnimations(R.style.DialogAnim);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Asks again only on API 23 or later, where runtime requests exist.
                        getActivity().requestPermissions(PERMISSIONS, 2);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
