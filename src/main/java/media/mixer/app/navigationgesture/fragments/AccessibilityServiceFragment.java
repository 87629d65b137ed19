/*
 * Shows a link to the system accessibility settings while Utils.isAccessibilityServiceEnabled
 * reports the service off, and hides it once that check passes. The settings screen is started on
 * the host activity with request code 3, and onActivityResult runs the check again when that code
 * comes back.
 */
package media.mixer.app.navigationgesture.fragments;

import android.content.Context;
import android.content.Intent;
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
import media.mixer.app.navigationgesture.utils.Utils;

public class AccessibilityServiceFragment extends Fragment {
    /**
     * Application context taken in onCreate, so the later service checks do not hold on to the
     * activity.
     */
    private Context context;

    private TextView tvEnableAccess;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accessibility, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvEnableAccess = view.findViewById(R.id.tv_enable_access);

        if (Utils.isAccessibilityServiceEnabled(context)) {
            // INVISIBLE keeps the link's space in the layout, unlike GONE.
            tvEnableAccess.setVisibility(View.INVISIBLE);
        } else {
            tvEnableAccess.setVisibility(View.VISIBLE);
        }

        tvEnableAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 is the value onActivityResult matches to run the check again.
                getActivity().startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 3);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3) {
            // This only hides the link; if the service is still off, the link stays as it was.
            if (Utils.isAccessibilityServiceEnabled(context)) {
                tvEnableAccess.setVisibility(View.INVISIBLE);
            }
        } else {
            // Other request codes go to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
