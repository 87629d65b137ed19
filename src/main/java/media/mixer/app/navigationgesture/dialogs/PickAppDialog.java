/*
 * Lets the user pick one launchable app from a searchable three-column grid and passes its package
 * name to a PickAppListener. onCreate inflates the layout, keeps the soft keyboard hidden at
 * first, builds the grid and adapter around the shared appList and loads the full list. It then
 * attaches a text watcher so every edit to the search box starts a new background search. Each
 * search queries launcher activities, keeps labels containing the typed text, drops duplicate
 * packages, sorts by label, and swaps the result into appList on the main thread.
 */
package media.mixer.app.navigationgesture.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.adapters.AppAdapter;
import media.mixer.app.navigationgesture.listener.PickAppListener;
import media.mixer.app.navigationgesture.objects.AppObject;

public class PickAppDialog extends Dialog {
    private EditText edtSearch;
    private ProgressBar pbLoading;

    private RecyclerView rvApp;

    private AppAdapter appAdapter;
    /**
     * The adapter reads this same list object, so results are copied into it rather than replacing
     * the reference.
     */
    private ArrayList<AppObject> appList = new ArrayList<>();

    private Context context;
    private PickAppListener listener;

    public PickAppDialog(@NonNull Context context, PickAppListener listener) {
        super(context);

        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_app_picker);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initUI();
        declareUI();
        initAction();
    }

    private void initUI() {
        rvApp = findViewById(R.id.rv_app);
        edtSearch = findViewById(R.id.edt_search);
        pbLoading = findViewById(R.id.pb_loading);
    }

    private void initAction() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRecyclerView(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void declareUI() {
        rvApp.setLayoutManager(new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false));
        rvApp.setHasFixedSize(true);

        // The adapter's pick is wrapped so the dialog closes before the outer listener gets the
        // package name.
        appAdapter = new AppAdapter(context, appList, new PickAppListener() {
            @Override
            public void onAppPicked(String pkgApp) {
                dismiss();
                listener.onAppPicked(pkgApp);
            }
        });
        rvApp.setAdapter(appAdapter);

        // An empty key matches every label, because String.contains("") is true, so the first load
        // lists all launcher apps.
        updateRecyclerView("");
    }

    @SuppressLint("StaticFieldLeak")
    private void updateRecyclerView(final String key) {
        // The anonymous task holds a reference to this dialog, which is what the suppressed lint
        // warning is about.
        new AsyncTask<Void, Void, ArrayList<AppObject>>() {
            @Override
            protected ArrayList<AppObject> doInBackground(Void... voids) {
                PackageManager pm = context.getPackageManager();
                ArrayList<AppObject> tmpList = new ArrayList<>();

                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // Only activities declared with MAIN and LAUNCHER are returned, which limits the
                // list to apps with a home-screen entry.
                List<ResolveInfo> allAppsList = context.getPackageManager().queryIntentActivities(intent, 0);

                for (int i = 0; i < allAppsList.size(); i++) {
                    String pkgName = allAppsList.get(i).activityInfo.applicationInfo.packageName;
                    String appLabel = allAppsList.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
                    String appIcon = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                            + pkgName + "/" + allAppsList.get(i).activityInfo.applicationInfo.icon;

                    // Matching is a case-insensitive substring test, so "cam" finds a label
                    // "Camera".
                    if (appLabel.toLowerCase().contains(key.toLowerCase())) {
                        AppObject tmpObject = new AppObject(appLabel, pkgName, appIcon);

                        // One app can have several launcher activities; only the first one per
                        // package is kept.
                        if (!checkAppExists(pkgName, tmpList)) {
                            tmpList.add(tmpObject);
                        }
                    }
                }

                // String.compareTo is case-sensitive, so uppercase labels sort before lowercase
                // ones, putting "Zeta" before "alpha".
                Collections.sort(tmpList, new Comparator<AppObject>() {
                    @Override
                    public int compare(AppObject appObject, AppObject tmpAppObject) {
                        return appObject.getAppLabel().compareTo(tmpAppObject.getAppLabel());
                    }
                });

                return tmpList;
            }

            @Override
            protected void onPostExecute(ArrayList<AppObject> tmpList) {
                super.onPostExecute(tmpList);

                // Results are built off the main thread and replace the list here on it, before the
                // adapter is told to refresh. Searches run one at a time, so the last one typed
                // is shown last.
                appList.clear();
                appList.addAll(tmpList);
                appAdapter.notifyDataSetChanged();

                pbLoading.setVisibility(View.GONE);
            }
        }.execute();
    }

    private boolean checkAppExists(String pkgName, ArrayList<AppObject> tmpList) {
        // An empty list skips the scan; otherwise this is a linear search by package name.
        if (tmpList.size() == 0) {
            return false;
        }

        for (int i = 0; i < tmpList.size(); i++) {
            if (tmpList.get(i).getPkgName().equals(pkgName)) {
                return true;
            }
        }

        return false;
    }
}
