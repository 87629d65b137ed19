/*
 * Launcher screen that requests the promoted-apps list and, when it arrives non-empty, splits it
 * between a horizontal list and a vertical one. The start button opens MainActivity whether or not
 * a list came back. A failed request therefore only leaves both lists in their initial state.
 */
package media.mixer.app.navigationgesture.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.SplashExit.adapter.FirstApplistAdapter;
import media.mixer.app.navigationgesture.SplashExit.adapter.SecondApplistAdapter;
import media.mixer.app.navigationgesture.SplashExit.modal.AppList;
import media.mixer.app.navigationgesture.SplashExit.parser.AppListJSONParser;

/**
 * The launcher: promoted apps in two lists, and a start button to the main screen.
 */
public class SplashActivity extends AppCompatActivity implements AppListJSONParser.AppListListener {
    /**
     * The name this app's lists are asked for under, on the splash and the exit screen alike.
     */
    public static final String APP_NAME = "navigationgesture";

    private RecyclerView rvFirst, rvSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        rvFirst = findViewById(R.id.rv_first);
        rvSecond = findViewById(R.id.rv_second);
        rvFirst.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvSecond.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            }
        });
        // false marks the splash request, as opposed to ExitActivity's true.
        new AppListJSONParser().SelectAllApps(this, APP_NAME, false);
    }

    @Override
    public void OnAppListReceived(ArrayList<AppList> list, boolean isExit) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Rounds up so the first list takes the odd item: 3 apps give half = 2, so Alpha and Beta
        // go on top and Gamma below. A single app gives half = 1 and an empty second list.
        int half = (list.size() + 1) / 2;
        // subList is only a view of the received list; copying it into a new ArrayList gives each
        // adapter a list of its own.
        rvFirst.setAdapter(new FirstApplistAdapter(this, new ArrayList<>(list.subList(0, half))));
        rvSecond.setAdapter(new SecondApplistAdapter(this, new ArrayList<>(list.subList(half, list.size()))));
        rvFirst.setVisibility(View.VISIBLE);
        rvSecond.setVisibility(View.VISIBLE);
    }
}
