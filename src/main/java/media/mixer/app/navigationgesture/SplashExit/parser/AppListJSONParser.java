/*
 * Fetches an app list from a web service with Volley and turns its data array into AppList objects
 * for a caller that implements AppListListener. SelectAllApps builds the URL from Globals and
 * queues a GET. On success it stores the raw JSON in preferences under a key picked by isExit,
 * copies two links into Globals, and passes the parsed list on. Every failure path reports null to
 * the same listener and echoes isExit, so one listener can tell splash and exit results apart. The
 * context passed in must implement AppListListener, since every outcome casts it.
 */
package media.mixer.app.navigationgesture.SplashExit.parser;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import media.mixer.app.navigationgesture.SplashExit.Global.Globals;
import media.mixer.app.navigationgesture.SplashExit.modal.AppList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListJSONParser {

    AppListListener listener;
    private static RequestQueue queue;

    /**
     * Reads application_name, application_link and icon_link from each element, in array order.
     * Any missing key or non-object element makes the whole call return null rather than a partial
     * list. An empty array gives an empty list.
     */
    public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray appsData) {
        try {
            ArrayList<AppList> appLists = new ArrayList<>();

            for (int i = 0; i < appsData.length(); i++) {
                AppList appList = new AppList();
                appList.setAppName(appsData.getJSONObject(i).getString("application_name"));
                appList.setAppUrl(appsData.getJSONObject(i).getString("application_link"));
                appList.setAppImage(appsData.getJSONObject(i).getString("icon_link"));

                appLists.add(appList);

            }

            return appLists;

        } catch (Exception e) {

            return null;
        }
    }

    public void SelectAllApps(final Context context, String APPNAME, final boolean isExit) {
        try {
            // One request queue, made on the first call, serves every call.
            if (queue == null) {
                queue = Volley.newRequestQueue(context);
            }
            // The parts are joined as strURL, then the app name, a slash and APP_ID. No separator
            // is added between strURL and the name, so strURL has to end with one.
            String url = Globals.strURL + APPNAME + "/" + Globals.APP_ID;

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // The whole response body is logged at error level on every
                                // success.
                                Log.e("reponse v splash_screen", response.toString());
                                if (response != null) {

                                    // isExit picks the preference key, exit_json or splash_json,
                                    // so the splash and exit responses are stored apart and one
                                    // does not overwrite the other.
                                    if (isExit) {
                                        Globals.setPrefString(context, "exit_json", response.toString());
                                    } else {
                                        Globals.setPrefString(context, "splash_json", response.toString());
                                    }
                                    // getString throws when privacy_link or ac_link is absent. The
                                    // catch below then reports null, even though the JSON has
                                    // already been saved to preferences.
                                    Globals.privacyPolicy = response.getString("privacy_link");
                                    Globals.accountLink = response.getString("ac_link");
                                    JSONArray appsData = response.getJSONArray("data");
                                    if (appsData != null) {
                                        listener = (AppListListener) context;
                                        // The list handed over can itself be null, if any element
                                        // lacks one of the three keys.
                                        listener.OnAppListReceived(SetAppListPropertiesFromJSONArray(appsData), isExit);
                                    }

                                } else {
                                    listener = (AppListListener) context;
                                    listener.OnAppListReceived(null, isExit);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener = (AppListListener) context;
                                listener.OnAppListReceived(null, isExit);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error", "Error: " + error.getMessage());
                    listener = (AppListListener) context;
                    listener.OnAppListReceived(null, isExit);
                }
            });
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            listener = (AppListListener) context;
            listener.OnAppListReceived(null, isExit);
        }
    }

    /**
     * Gets the parsed list, or null on any failure, together with the isExit flag that was passed
     * to SelectAllApps.
     */
    public interface AppListListener {
        public void OnAppListReceived(ArrayList<AppList> list, boolean isExit);
    }

}
