/*
 * Shows a link to the system overlay-permission screen for this package while the app cannot draw
 * over other apps, and hides it otherwise. Before Android M the link is always gone, because that
 * permission is not granted at runtime there. The screen is started on the host activity with
 * request code 1, and onActivityResult checks the permission again when that code returns.
 */
package media.mixer.app.navigationgesture.fragments;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import media.mixer.app.navigationgesture.R;

public class OverlayPermissionFragment extends Fragment {
    private Context context;

    private TextView tvOverlayPermission;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_overlay_permission, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        declareUI();
        initAction();
    }

    void initUI(View view) {
        tvOverlayPermission = view.findViewById(R.id.tv_overlay_permission);
    }

    private void declareUI() {
        // Settings.canDrawOverlays exists only from API 23, so older versions skip the check and
        // hide the link.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tvOverlayPermission.setVisibility(View.GONE);
        } else {
            if (Settings.canDrawOverlays(context)) {
                tvOverlayPermission.setVisibility(View.GONE);
            } else {
                tvOverlayPermission.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initAction() {
        tvOverlayPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = context.getPackageName();
                // The "package:" URI opens the settings page for this app in particular, and
                // request code 1 ties the result to onActivityResult.
                getActivity().startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + packageName)), 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context)) {
                    // INVISIBLE here keeps the link's space, while declareUI uses GONE. If the
                    // permission is still missing, nothing changes.
                    tvOverlayPermission.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
