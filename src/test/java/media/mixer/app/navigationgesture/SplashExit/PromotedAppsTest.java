/*
 * Runs the splash and exit screens against a local HTTP server process started once per class. The
 * server is given a temp file's path, and serve rewrites that file to change its answer.
 * Globals.strURL is pointed at the server before each test, and each test pumps the main looper
 * until the callbacks arrive. The checks cover the two-list split, the exit grid, the cached
 * replies, a failed parse, an unreachable server and the parser's handling of missing keys.
 */
package media.mixer.app.navigationgesture.SplashExit;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.SplashExit.Global.Globals;
import media.mixer.app.navigationgesture.SplashExit.parser.AppListJSONParser;
import media.mixer.app.navigationgesture.activities.ExitActivity;
import media.mixer.app.navigationgesture.activities.MainActivity;
import media.mixer.app.navigationgesture.activities.SplashActivity;
import media.mixer.app.navigationgesture.utils.PreferenceUtils;

import static media.mixer.app.navigationgesture.Screens.idleUntil;
import static media.mixer.app.navigationgesture.Screens.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash and exit screens against the stand-in promoted-apps server (stubs/promo_server.py).
 */
@RunWith(RobolectricTestRunner.class)
public class PromotedAppsTest {
    /**
     * Three complete apps, giving a split of 2 and 1 on the splash and three cells in the exit
     * grid.
     */
    private static final String APPS = "[{\"application_name\": \"Alpha\", \"application_link\": \"market://details?id=a.alpha\", \"icon_link\": \"http://localhost:1/a.png\"},"
            + "{\"application_name\": \"Beta\", \"application_link\": \"market://details?id=b.beta\", \"icon_link\": \"http://localhost:1/b.png\"},"
            + "{\"application_name\": \"Gamma\", \"application_link\": \"market://details?id=c.gamma\", \"icon_link\": \"http://localhost:1/c.png\"}]";
    private static Process server;
    private static File reply;
    private static String serverUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        reply = File.createTempFile("apps", ".json");
        // Port 0 lets the server choose a free port, and the first line it prints is taken as that
        // port.
        server = new ProcessBuilder("python3", "stubs/promo_server.py", "0", reply.getPath()).start();
        String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        serverUrl = "http://localhost:" + port + "/";
    }

    @AfterClass
    public static void stopServer() {
        // AfterClass runs even when a test fails, so the process is always stopped and the file
        // removed.
        server.destroy();
        reply.delete();
    }

    @Before
    public void setUp() throws Exception {
        // Reset before every test because the failed-request test moves the static strURL to an
        // unreachable address.
        Globals.strURL = serverUrl;
        // The full reply shape: privacy_link, ac_link and the data array.
        serve("{\"privacy_link\": \"p\", \"ac_link\": \"a\", \"data\": " + APPS + "}");
    }

    private void serve(String json) throws Exception {
        Files.write(reply.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String cached(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("splash_exit", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Lays the list out as a screen would and reads the name of the cell at that position. */
    private static String nameAt(RecyclerView list, int position) {
        layOut(list, 480, 800);
        // Child index equals position only because the layout above fits every row into the 480 by
        // 800 area.
        return ((TextView) list.getChildAt(position).findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void splashShowsTheAppsSplitOverTwoListsAndATapOpensTheLink() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        RecyclerView first = splash.findViewById(R.id.rv_first);
        RecyclerView second = splash.findViewById(R.id.rv_second);
        // The adapter is set on the main thread only after the callback, so its presence marks the
        // reply as handled.
        idleUntil(() -> first.getAdapter() != null);
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(2, first.getAdapter().getItemCount());
        assertEquals(1, second.getAdapter().getItemCount());
        assertEquals("Alpha", nameAt(first, 0));
        assertEquals("Beta", nameAt(first, 1));
        assertEquals("Gamma", nameAt(second, 0));
        assertTrue(cached("splash_json").contains("Gamma"));

        // The click target is the card inside the cell, not the cell itself.
        second.getChildAt(0).findViewById(R.id.card_view).performClick();
        Intent open = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("market://details?id=c.gamma", open.getDataString());
    }

    private void assertNoListsAndStartWorks(SplashActivity splash) {
        // GONE is the starting state, and only a non-empty list passed to OnAppListReceived makes
        // the lists visible.
        assertEquals(View.GONE, splash.findViewById(R.id.rv_first).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.rv_second).getVisibility());
        splash.findViewById(R.id.tv_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedRequestShowsNoListAndTheSplashStillWorks() throws Exception {
        // Without privacy_link the reply is still cached but yields no list.
        serve("{\"ac_link\": \"a\", \"data\": " + APPS + "}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits on the cache rather than the adapter, since no adapter ever appears here; the
        // extra idle runs anything posted after the cache write.
        idleUntil(() -> cached("splash_json") != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNoListsAndStartWorks(splash);

        Globals.strURL = "http://localhost:1/";
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing signals a failed connection, so the test simply pumps the looper for one second.
        long end = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > end);
        assertNoListsAndStartWorks(splash);
    }

    @Test
    public void backOnMainShowsTheExitGridWhoseCellsOpenTheirLinks() throws Exception {
        // Stops MainActivity from also starting the guide, so the next started activity is the
        // exit screen.
        PreferenceUtils.setFirstLaunch(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Intent exitIntent = shadowOf(main).getNextStartedActivity();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        GridView grid = exit.findViewById(R.id.gv_exit);
        idleUntil(() -> grid.getAdapter() != null);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(3, grid.getAdapter().getCount());
        // getView builds cell 2 directly, without laying out the grid.
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("Gamma", ((TextView) cell.findViewById(R.id.txtName)).getText().toString());
        assertTrue(cached("exit_json").contains("Gamma"));
        // The exit request caches only under exit_json; each test starts with empty preferences,
        // so splash_json stays unset.
        assertNull(cached("splash_json"));

        // Position 2 is Gamma's index in the list the click listener reads.
        grid.performItemClick(cell, 2, 2);
        assertEquals("market://details?id=c.gamma", shadowOf(exit).getNextStartedActivity().getDataString());
        exit.findViewById(R.id.tv_back).performClick();
        assertTrue(exit.isFinishing());
        // A fresh activity is needed, since the first one is already finishing.
        ExitActivity leaving = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        leaving.findViewById(R.id.tv_exit).performClick();
        assertTrue(leaving.isFinishing());
    }

    @Test
    public void parserGivesNullWhenAnyKeyIsMissingAndAnEmptyListForAnEmptyArray() throws Exception {
        AppListJSONParser parser = new AppListJSONParser();
        assertEquals(3, parser.SetAppListPropertiesFromJSONArray(new JSONArray(APPS)).size());
        // Replacing Gamma's icon_link with an unknown key makes the whole result null, not a
        // two-entry list.
        assertNull(parser.SetAppListPropertiesFromJSONArray(new JSONArray(APPS.replace("\"icon_link\": \"http://localhost:1/c.png\"", "\"x\": 1"))));
        // An empty array gives an empty list rather than null, and both screens treat it as
        // nothing to show.
        assertTrue(parser.SetAppListPropertiesFromJSONArray(new JSONArray()).isEmpty());
    }
}
