/*
 * Asks for the promoted-apps list when created and fills the grid once the parser calls back; a
 * null or empty list leaves the grid as the layout set it. A tap on a cell opens that app's link
 * with ACTION_VIEW. Exit closes the whole task and Back closes only this screen.
 */
package media.mixer.app.navigationgesture.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.SplashExit.adapter.ExitApplistAdapter;
import media.mixer.app.navigationgesture.SplashExit.modal.AppList;
import media.mixer.app.navigationgesture.SplashExit.parser.AppListJSONParser;

/**
 * Shown on Back from the main screen: the exit list in a grid, and buttons to leave the app or go
 * back to it.
 */
public class ExitActivity extends AppCompatActivity implements AppListJSONParser.AppListListener, View.OnClickListener {
    private GridView gvExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        gvExit = findViewById(R.id.gv_exit);
        findViewById(R.id.tv_exit).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        // true marks this as the exit request; SplashActivity asks under the same APP_NAME with
        // false.
        new AppListJSONParser().SelectAllApps(this, SplashActivity.APP_NAME, true);
    }

    @Override
    public void OnAppListReceived(final ArrayList<AppList> list, boolean isExit) {
        if (list == null || list.isEmpty()) {
            return;
        }
        gvExit.setAdapter(new ExitApplistAdapter(this, list, false, isExit));
        gvExit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The captured list is the one the adapter shows, so position indexes it
                    // directly; with no app to handle the link, the tap does nothing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).getAppUrl())));
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        gvExit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_exit:
                // finishAffinity also finishes the activities below this one in the task,
                // MainActivity included, whereas finish under tv_back returns to the main screen.
                finishAffinity();
                break;
            case R.id.tv_back:
                finish();
                break;
        }
    }
}
