/*
 * Walks the user through four setup pages in a pager that cannot be swiped: runtime permissions,
 * overlay permission, accessibility service and device administrator. Next moves forward only once
 * the current page's requirement is met. The same fragment instances act as pager pages and as
 * targets for permission and activity results, which this activity forwards by request code. On a
 * later launch with permissions granted, declareUI opens the guide at the overlay or accessibility
 * page. The last Next, Skip, or a private broadcast closes it, and back presses are ignored.
 */
package media.mixer.app.navigationgesture.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.PageIndicatorView;

import java.util.ArrayList;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.adapters.SplashAdapter;
import media.mixer.app.navigationgesture.fragments.AccessibilityServiceFragment;
import media.mixer.app.navigationgesture.fragments.DeviceAdministratorFragment;
import media.mixer.app.navigationgesture.fragments.OverlayPermissionFragment;
import media.mixer.app.navigationgesture.fragments.RequestPermissionFragment;
import media.mixer.app.navigationgesture.models.NonSwipeableViewPager;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;
import media.mixer.app.navigationgesture.utils.Utils;

public class GuidActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate, before any code that reads it.
     */
    private Context context;

    private PageIndicatorView pageIndicatorView;
    private NonSwipeableViewPager splashViewPager;
    private SplashAdapter adapter;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;
    private TextView tvSkip, tvNext;

    private AccessibilityServiceFragment accessibilityServiceFragment;
    private DeviceAdministratorFragment deviceAdministratorFragment;
    private OverlayPermissionFragment overlayPermissionFragment;
    private RequestPermissionFragment requestPermissionFragment;

    /**
     * The fragments are created here so the same instances serve both as pager pages and as the
     * targets for the forwarded results below. After a restore, onCreate points them at the
     * restored pages instead.
     */
    public GuidActivity() {
        accessibilityServiceFragment = new AccessibilityServiceFragment();
        deviceAdministratorFragment = new DeviceAdministratorFragment();
        overlayPermissionFragment = new OverlayPermissionFragment();
        requestPermissionFragment = new RequestPermissionFragment();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On a fresh start the manager holds no fragments, so the constructor's instances stay. If
        // several fragments of one type are found, the last one found is used.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AccessibilityServiceFragment) {
                accessibilityServiceFragment = (AccessibilityServiceFragment) fragment;
            } else if (fragment instanceof DeviceAdministratorFragment) {
                deviceAdministratorFragment = (DeviceAdministratorFragment) fragment;
            } else if (fragment instanceof OverlayPermissionFragment) {
                overlayPermissionFragment = (OverlayPermissionFragment) fragment;
            } else if (fragment instanceof RequestPermissionFragment) {
                requestPermissionFragment = (RequestPermissionFragment) fragment;
            }
        }
        context = this;
        // The layout must be set before initViews looks up views, and declareUI needs those views,
        // so these calls must stay in this order.
        setContentView(R.layout.activity_guid);
        initViews();
        declareUI();
        initAction();
        // A broadcast with this action from the app itself, the only holder of the permission,
        // closes the guide. It is unregistered in onDestroy, so the registration lasts exactly as
        // long as the activity.
        IntentFilter filter = new IntentFilter("com.action.ACTION_FINISH_APP");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "com.action.ACTION_FINISH_APP":
                        finish();
                        break;
                }

            }
        };
        registerReceiver(receiver, filter, getPackageName() + ".RECEIVER_NOT_EXPORTED", null);
    }


    private void initViews() {
        pageIndicatorView = findViewById(R.id.page_indicator_view);
        splashViewPager = findViewById(R.id.splash_view_pager);
        tvSkip = findViewById(R.id.tv_skip);
        tvNext = findViewById(R.id.tv_next);
    }

    private void declareUI() {
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        // List order fixes the page indexes used below: 0 is permissions, 1 overlay, 2
        // accessibility and 3 device administrator.
        fragmentList.add(requestPermissionFragment);
        fragmentList.add(overlayPermissionFragment);
        fragmentList.add(accessibilityServiceFragment);
        fragmentList.add(deviceAdministratorFragment);
        adapter = new SplashAdapter(getSupportFragmentManager(), fragmentList);
        splashViewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all four pages alive, so no page is destroyed
        // while the user moves between them.
        splashViewPager.setOffscreenPageLimit(fragmentList.size());
        pageIndicatorView.setCount(fragmentList.size());
        pageIndicatorView.setSelected(0);
        // The guide skips ahead only when this is not the first launch and the check on
        // Utils.PERMISSIONS returns granted. Below API 23 the overlay check is skipped and the
        // guide opens on page 2. From API 23 it opens on page 2 if overlays are already allowed,
        // otherwise on page 1.
        if (!PreferenceUtils.isFirstLaunch() && Utils.checkPermission(Utils.PERMISSIONS, context) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                splashViewPager.setCurrentItem(2);
                pageIndicatorView.setSelected(2);
            } else {
                if (Settings.canDrawOverlays(context)) {
                    splashViewPager.setCurrentItem(2);
                    pageIndicatorView.setSelected(2);
                } else {
                    splashViewPager.setCurrentItem(1);
                    pageIndicatorView.setSelected(1);
                }
            }
        }
    }

    private void initAction() {
        tvSkip.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                // The pager's current page decides which requirement Next checks.
                switch (splashViewPager.getCurrentItem()) {
                    case 0:
                        if (Utils.checkPermission(Utils.PERMISSIONS, context) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                // The next index comes from the indicator's selection, not the
                                // pager, so the two must stay in step; every move sets both.
                                // Example: on page 0 with selection 0 and permissions granted,
                                // Next moves both to 1.
                                int index = pageIndicatorView.getSelection() + 1;
                                splashViewPager.setCurrentItem(index);
                                pageIndicatorView.setSelected(index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.you_need), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 1:
                        // Below API 23 the overlay page always lets the user through. return has
                        // the same effect here as break.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            try {
                                int index = pageIndicatorView.getSelection() + 1;
                                splashViewPager.setCurrentItem(index);
                                pageIndicatorView.setSelected(index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                        if (Settings.canDrawOverlays(context)) {
                            try {
                                int index = pageIndicatorView.getSelection() + 1;
                                splashViewPager.setCurrentItem(index);
                                pageIndicatorView.setSelected(index);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.you_need_overlay), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2:
                        if (Utils.isAccessibilityServiceEnabled(context)) {
                            try {
                                int index = pageIndicatorView.getSelection() + 1;
                                splashViewPager.setCurrentItem(index);
                                pageIndicatorView.setSelected(index);
                                // Once the last page is reached, the Next button is relabelled
                                // with the complete text.
                                tvNext.setText(context.getString(R.string.complete));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, context.getString(R.string.please_enable_access_service), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 3:
                        // Only this path clears the first-launch flag; Skip finishes without
                        // changing it, so the next launch still counts as a first launch.
                        PreferenceUtils.setFirstLaunch(false);
                        finish();
                        // Called right after finish so that the closing uses the right-to-left
                        // slide instead of the default animation.
                        overridePendingTransition(R.anim.anim_enter_rtl, R.anim.anim_exit_rtl);
                        break;
                }
                break;
            case R.id.tv_skip:
                finish();
                overridePendingTransition(R.anim.anim_enter_rtl, R.anim.anim_exit_rtl);
                break;
        }
    }

    /**
     * Left empty so back presses do nothing. The guide closes only through the last Next, Skip, or
     * the finish broadcast.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 2 goes to the permission page; any other code takes the default
        // handling.
        switch (requestCode) {
            case 2:
                requestPermissionFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are routed by request code: 4 to the permission page, 3 to the accessibility
        // page and 1 to the overlay page. The device administrator page gets none from this
        // method.
        switch (requestCode) {
            case 4:
                requestPermissionFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 3:
                accessibilityServiceFragment.onActivityResult(requestCode, resultCode, data);
                break;
            case 1:
                overlayPermissionFragment.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy. The null check skips this if
        // onCreate never reached the point where the receiver is created.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
