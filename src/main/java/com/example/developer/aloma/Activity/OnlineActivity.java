/*
 * Shows the portal in a WebView and keeps a local database of deliveries in step with the server
 * while the page is open. On resume, getThread installs a WebViewClient that records visited
 * pages, stores the latest URL in shared preferences and calls updateData after each finished
 * page, and the runnable reposts itself every 30 seconds until a pause or a connection change
 * stops it. updateData passes the page's cookies to one of three AsyncTasks: SaveConstructionTruck
 * uploads pending local data and removes confirmed rows, GetConstructionTruck replaces the stored
 * deliveries, cost centers and material statistics with the server's, and CheckLogin then decides
 * whether to ask the user about unsent data. A lost connection, or a regained one after a server
 * error, switches to ConstructionSiteActivity.
 */
package com.example.developer.aloma.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.Net.Json;
import com.example.developer.aloma.Net.NetworkStateReceiver;
import com.example.developer.aloma.R;
import com.example.developer.aloma.constructors.Account;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.ConstructionTrucks;
import com.example.developer.aloma.constructors.CostCenter;
import com.example.developer.aloma.constructors.MaterialStat;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends Activity implements NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Created in code rather than taken from the layout, and shared by the WebViewClient, the
     * dialog buttons and the back handling.
     */
    private WebView webView;
    private Database database;
    /**
     * Set in onPause and cleared in onResume; while true the getThread runnable neither installs a
     * client nor schedules itself again.
     */
    boolean isInterapted = false;

    /**
     * URLs of finished pages in visit order, with consecutive repeats recorded once; the last
     * entry is the cookie source for updateData and the step target for onBackPressed.
     */
    List<String> history;
    OnlineActivity onlineActivity;
    private NetworkStateReceiver networkStateReceiver;

    /**
     * Static, so one instance is shared by every OnlineActivity; its serverErr flag is set by the
     * WebViewClient on load errors and read by onPageFinished and networkAvailable.
     */
    public static Utilities utilities;

    /**
     * True once an HTTP error or a connection change sends the user away; it stops the reposting
     * runnable and is cleared again in onResume.
     */
    private boolean onOff = false;

    /**
     * Builds the WebView, then either uploads pending local data first or loads the last page at
     * once. When Utilities.dataExist is true for the current account, SaveConstructionTruck runs
     * with the cookies of the URL, and the CheckLogin that follows it loads the page only if the
     * WebView still has no URL; otherwise the last saved URL is loaded directly.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A zero animation pair on entry, matching the zero-animation switches elsewhere in this
        // activity.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_online);

        history = new ArrayList<>();

        database = new Database(this);

        onlineActivity = OnlineActivity.this;

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        // The "finalURL" preferences hold "latestURLv2", the URL of the last finished page, which
        // onPageFinished writes.
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("finalURL", 0);
        webView = new WebView(this);

        // Page scripts reach WebJavascript through the global object "Android", so a page can call
        // Android.alomaUpdate() to trigger a sync.
        webView.addJavascriptInterface(new WebJavascript(this), "Android");

        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // The WebView becomes the whole content of the window, in place of the layout set just
        // above.
        setContentView(webView);

        utilities = new Utilities();

        // JavaScript has to be on for the page to call the "Android" bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);

        String url = "https://portal.example/bau/MobileAlomaOverview";
        // The last visited page wins over the default overview URL.
        url = pref.getString("latestURLv2", url);

        boolean saveDataIsNeeded = Utilities.dataExist(database, Utilities.getAccount(getApplicationContext()));

        if (saveDataIsNeeded) {
            String cookieString;
            CookieManager msCookieManager = new CookieManager();
            cookieString = android.webkit.CookieManager.getInstance().getCookie(url);
            // Installs a fresh java.net cookie manager as the process default; the upload task
            // gets the WebView's cookies as an explicit string.
            CookieHandler.setDefault(msCookieManager);
            SaveConstructionTruck saveConstructionTruck = new SaveConstructionTruck(cookieString);
            saveConstructionTruck.execute();
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Any configuration change delivered here rebuilds the activity, so onCreate runs again and
     * either reloads the last saved URL or restarts the upload.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onlineActivity.recreate();
    }

    /**
     * CLEAR_TOP removes activities above an existing ConstructionSiteActivity, and finish removes
     * this one, so Back does not return to the portal.
     */
    public void startConstructionSiteActivity() {
        Intent constructionSiteIntent = new Intent(this, ConstructionSiteActivity.class);
        constructionSiteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(constructionSiteIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * For each entry with retCode 0 the matching local status of that delivery is removed;
     * fromStatus tells the database which list the entry came from, 0 for statusChanges and 1 for
     * statusDeleted as SaveConstructionTruck calls it. Entries with another retCode stay stored,
     * and a malformed entry is skipped without stopping the loop.
     */
    private void deleteStatuses(JSONArray jsonArray, int fromStatus) {
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getInt("retCode") == 0) {
                    int deliveryid = jsonObject.getInt("deliveryId");
                    int status = jsonObject.getInt("status");
                    database.deleteStatus(deliveryid, status, fromStatus);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each accepted new delivery, first tries to delete the local row under its old id; if the
     * database reports no deletion, the row is renumbered instead. Example: {retCode:0,
     * oldDeliveryId:5, deliveryId:812} with deleteConstructionTrucks(5) returning false updates
     * row 5 to id 812.
     */
    private void deleteConstructionTrucks(JSONArray jsonArray) {
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getInt("retCode") == 0) {
                    int oldDeliveryid = jsonObject.getInt("oldDeliveryId");
                    boolean success = database.deleteConstructionTrucks(oldDeliveryid);

                    if (!success) {
                        int newDeliveryid = jsonObject.getInt("deliveryId");
                        database.updateConstructionTruckId(oldDeliveryid, newDeliveryid);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called by NetworkStateReceiver; a regained connection matters only after a server error was
     * recorded, and then the user is moved to the offline screen.
     */
    @Override
    public void networkAvailable() {
        if (utilities != null && utilities.serverErr) {
            Toast toast = Toast.makeText(getApplicationContext(),"", Toast.LENGTH_SHORT);
            toast.setText(getString(R.string.servErrOff));
            toast.show();

            onOff = true;
            startConstructionSiteActivity();
        }
    }

    /**
     * Every loss of connection leaves the portal; onOff is set first so the pending runnable stops
     * reposting.
     */
    @Override
    public void networkUnavailable() {
        Toast toast = Toast.makeText(getApplicationContext(),"", Toast.LENGTH_SHORT);
        toast.setText(getString(R.string.connLost));

        toast.show();
        onOff = true;

        startConstructionSiteActivity();
    }

    /**
     * Returns a runnable that, on each run while neither paused nor switched off, installs a new
     * WebViewClient and schedules itself again 30000 ms later. The Handler binds to the thread
     * calling getThread, which from onResume is the main thread, and the preferences editor is
     * shared by every run and every client it installs.
     */
    public Runnable getThread() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("finalURL", 0);
        final SharedPreferences.Editor editor = pref.edit();
        final Handler handleSave = new Handler();

        Runnable runnable = new Runnable() {
            public void run() {

                if (!isInterapted && !onOff) {
                    webView.setWebViewClient(new WebViewClient() {
                        boolean timeout = true;

                        @Override
                        public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse rerr) {
                            super.onReceivedHttpError(view, req, rerr);

                            onOff = true;
                            utilities.serverErr = true;
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            utilities.serverErr = true;
                        }

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            String host = Uri.parse(url).getHost();

                            // Pages from other hosts are replaced by the last known page
                            if (!"portal.example".equals(host)) {
                                webView.loadUrl(pref.getString("latestURLv2", "https://portal.example/bau/MobileAlomaOverview"));
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            String host = Uri.parse(url).getHost();

                            // Links to other hosts are opened outside the app
                            if (!"portal.example".equals(host)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(intent);
                                return true;
                            }
                            // Returning false lets the WebView load portal links itself.
                            return false;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // A reload of the same page is recorded once, so Back does not need
                            // two presses to leave it.
                            if (history.size() == 0 || !url.equals(history.get(history.size() - 1))) {
                                history.add(webView.getUrl());
                            }

                            // Persisting each finished page lets onCreate, CheckLogin and the host
                            // check in onPageStarted return to it later.
                            editor.putString("latestURLv2", webView.getUrl());
                            editor.apply();

                            // While serverErr is set, finished pages start no synchronisation.
                            if (!utilities.serverErr) {
                                timeout = false;
                                updateData();
                            }
                        }
                    });
                    // Reruns this same runnable in 30 s; the next run checks the flags again and
                    // replaces the client.
                    handleSave.postDelayed(this, 30000);
                }
            }
        };
        return runnable;
    }

    @Override
    public void onPause() {
        // Setting isInterapted stops the repost loop at its next run; a failure to unregister the
        // receiver is only logged.
        isInterapted = true;
        if (networkStateReceiver != null) {
            try {
                unregisterReceiver(networkStateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        // A new receiver is registered on every resume for connectivity broadcasts, paired with
        // the unregister in onPause.
        isInterapted = false;
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);
        try {
            this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onOff is cleared before the direct run() call, so the first pass runs synchronously,
        // installs the client and starts the 30 s cycle.
        onOff = false;
        getThread().run();

        super.onResume();
    }

    /**
     * Uses the cookies of the last recorded page and does nothing when history is empty or that
     * page has no cookies. It puts only the JSESSIONID value into a new java.net cookie store for
     * the portal URI and makes it the process default, then uploads pending data when dataExist is
     * true or else downloads fresh data; both tasks also get the full cookie string.
     */
    public void updateData() {
        String cookieString = null;
        CookieManager msCookieManager = new CookieManager();

        if (history.size() > 0) {
            String url = history.get(history.size() - 1);
            cookieString = android.webkit.CookieManager.getInstance().getCookie(url);

            if (cookieString != null) {
                // The value of the JSESSIONID cookie among the page's cookies. For
                // "lang=de; JSESSIONID=abc" the value is "abc"; without that cookie it is empty.
                String session = "";
                for (String cookie : cookieString.split(";")) {
                    if (cookie.trim().startsWith("JSESSIONID=")) {
                        session = cookie.trim().substring("JSESSIONID=".length());
                    }
                }
                URI uri = null;
                try {

                    uri = new URI("https://portal.example/bau/MobileAlomaOverview");
                    HttpCookie httpCookie = new HttpCookie("JSESSIONID", session);

                    msCookieManager.getCookieStore().add(uri, httpCookie);
                    CookieHandler.setDefault(msCookieManager);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

                boolean saveDataIsNeeded = Utilities.dataExist(database, Utilities.getAccount(getApplicationContext()));

                if (saveDataIsNeeded) {
                    SaveConstructionTruck saveConstructionTruck = new SaveConstructionTruck(cookieString);
                    saveConstructionTruck.execute();
                } else {
                    GetConstructionTruck getConstructionTruck = new GetConstructionTruck(cookieString);
                    getConstructionTruck.execute();
                }
            }
        }
    }

    /**
     * Uploads pending local data off the main thread, applies the server's confirmations on the
     * main thread, and then always starts CheckLogin, even when the result was null or malformed.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveConstructionTruck extends AsyncTask<String, String, JSONObject>  {

        String cookie;
        SaveConstructionTruck(String cookie) {
            this.cookie = cookie;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // The request parameters are built from the database for the current account.
            return Json.readData(Utilities.getSaveDeliveryDataParameters(database, Utilities.getAccount(getApplicationContext())), cookie);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            try {
                // All three arrays are read before any deletion, so a null result or a missing key
                // ends the step with nothing removed.
                JSONArray newDeliveries = result.getJSONArray("newDeliveries");
                JSONArray statusChanges = result.getJSONArray("statusChanges");
                JSONArray statusDeleted = result.getJSONArray("statusDeleted");

                deleteStatuses(statusChanges, 0);
                deleteStatuses(statusDeleted, 1);

                deleteConstructionTrucks(newDeliveries);

                // Once the upload leaves nothing pending, fresh server data is fetched with the
                // same cookie string.
                if (!Utilities.dataExist(database, Utilities.getAccount(getApplicationContext()))) {
                    GetConstructionTruck getConstructionTruck = new GetConstructionTruck(this.cookie);
                    getConstructionTruck.execute();
                }

                // When no delivery id remains for the account, the account row itself is removed.
                if (!database.deliveryIdExist(Utilities.getAccount(getApplicationContext()))) {
                    database.deleteAccount(Utilities.getAccount(getApplicationContext()));
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            // Runs after every upload, including one whose response could not be parsed.
            CheckLogin checkLogin = new CheckLogin(this.cookie);
            checkLogin.execute();
        }
    }

    /**
     * Bridge object that page scripts reach as "Android".
     */
    class WebJavascript {
        Context mContext;

        WebJavascript(Context c) {
            mContext = c;
        }
        // The page calls this on a background thread; updateData runs on the main thread, where
        // the history list is changed.
        @JavascriptInterface
        public void alomaUpdate()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateData();
                }
            });
        }
    }

    /**
     * Downloads the account's deliveries, cost centers and material statistics and replaces the
     * stored copies. The whole response is parsed before any database deletion, so a JSONException
     * or a null or "err" result leaves stored data untouched.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetConstructionTruck extends AsyncTask<String, String, JSONObject>  {

        private String cookie;

        GetConstructionTruck(String cookie) {
            this.cookie = cookie;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            return Json.readData(Utilities.getGetDeliveryDataParameters(), this.cookie);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            List<ConstructionTruck> constructionTrucksList = new ArrayList<>();
            List<CostCenter> costCenters = new ArrayList<>();
            List<MaterialStat> materialStats = new ArrayList<>();
            Account account;

            SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("com.example.developer.aloma", 0).edit();

            if (result != null && !result.has("err")) {
                try {
                    account = new Account(result.getString("accountId"), result.getString("userId"));
                    JSONArray deliveries = result.getJSONArray("deliveries");
                    JSONObject jsonObject;
                    JSONObject item;
                    List<TicketStatus> statusList;
                    JSONArray aloma_statuses;
                    String comment;
                    // Stays "" when the response has no costCenterId.
                    String costCenterId = "";

                    if (result.has("costCenterId")) {
                        costCenterId = result.getString("costCenterId");
                    }

                    for (int i = 0; i < deliveries.length(); i++) {
                        jsonObject = deliveries.getJSONObject(i);
                        statusList = new ArrayList<>();
                        aloma_statuses = jsonObject.getJSONArray("aloma_statuses");

                        for (int j = 0; j < aloma_statuses.length(); j++) {
                            item = aloma_statuses.getJSONObject(j);
                            comment = null;

                            if (item.has("comment")) {
                                comment = item.getString("comment");
                            }

                            // Each status is built with 0L as second argument and a null comment
                            // when the item has none.
                            statusList.add(new TicketStatus(item.getInt("status"), 0L, comment));
                        }

                        constructionTrucksList.add(new ConstructionTruck(
                                jsonObject.getInt("aloma_deliveryid"),
                                jsonObject.getString("aloma_licensePlate"),
                                jsonObject.getString("aloma_material"),
                                jsonObject.getDouble("aloma_weight"),
                                jsonObject.getBoolean("aloma_hasGPS"),
                                jsonObject.getString("aloma_cost_center"),
                                statusList
                        ));
                    }

                    JSONArray costCentersArray = result.getJSONArray("costCenters");

                    for (int i = 0; i < costCentersArray.length(); i++) {
                        jsonObject = costCentersArray.getJSONObject(i);
                        costCenters.add(new CostCenter(
                                jsonObject.getString("costCenterId"),
                                jsonObject.getString("costCenterDesc")
                        ));
                    }

                    JSONArray materialStatsArray = result.getJSONArray("materialStats");

                    for (int i = 0; i < materialStatsArray.length(); i++) {
                        jsonObject = materialStatsArray.getJSONObject(i);
                        materialStats.add(new MaterialStat(
                                jsonObject.getString("material"),
                                jsonObject.getDouble("installed"),
                                jsonObject.getDouble("inflow"),
                                jsonObject.getDouble("rejected"),
                                jsonObject.getString("costCenter")
                        ));
                    }

                    ConstructionTrucks decodeDataFromServer = new ConstructionTrucks(account, constructionTrucksList);

                    // Old trucks of this account, all cost centers of every account and the
                    // account row are deleted before the new data is saved.
                    database.deleteAllConstructionTrucks(account);
                    database.deleteAllCostCenters();
                    database.deleteAccount(account);

                    database.saveCostCenters(costCenters);
                    database.saveConstructionTrucks(decodeDataFromServer);
                    database.saveMaterialStats(materialStats);

                    if (result.has("language")) {
                        editor.putString("language", result.getString("language"));

                    } else {
                        editor.putString("language", "de");
                    }

                    // These keys go to the preferences file "com.example.developer.aloma",
                    // separate from "finalURL".
                    editor.putString("account", account.getAccount());
                    editor.putString("userId", account.getUserId());
                    editor.putString("costCenterId", costCenterId);
                    editor.apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server whether the session is logged in; a null or malformed result counts as not
     * logged in. When logged in with local data still pending, a dialog offers retry, discard or
     * keep; otherwise the last URL is loaded only if the WebView has none.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckLogin extends AsyncTask<String, String, JSONObject>  {

        private String cookie;

        CheckLogin(String cookie) {
            this.cookie = cookie;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            return Json.readData(Utilities.getCheckLoginDeliveryDataParameters(), cookie);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            boolean login = false;
            try {
                login = result.getBoolean("login");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
            SharedPreferences pref = getApplicationContext().getSharedPreferences("finalURL", 0);
            String url = "https://portal.example/bau/MobileAlomaOverview";
            url = pref.getString("latestURLv2", url);

            boolean redirect = Utilities.dataExist(database, Utilities.getAccount(getApplicationContext()));
            // Example: dataExist true but login false gives no dialog, only the page load when the
            // WebView is empty.
            redirect = redirect && login;

            if (redirect) {
                final Dialog dialog = new Dialog(OnlineActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alertlayout);

                TextView titleBarAlert = dialog.findViewById(R.id.titleBarAlert);
                TextView textView = dialog.findViewById(R.id.textView);
                titleBarAlert.setText(getString(R.string.warning));
                textView.setText(getString(R.string.dataSaveErr));

                Button buttonYes = dialog.findViewById(R.id.buttonYes);
                Button buttonNo = dialog.findViewById(R.id.buttonNo);
                Button buttonCancel = dialog.findViewById(R.id.buttonCancel);

                buttonNo.setText(getString(R.string.discard));
                buttonCancel.setText(getString(R.string.undo));

                // Retry uploads again with the cookies of the current page; the CheckLogin that
                // follows can show this dialog again if data still remains.
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String cookieString;
                        CookieManager msCookieManager = new CookieManager();
                        String url = webView.getUrl();
                        cookieString = android.webkit.CookieManager.getInstance().getCookie(url);

                        CookieHandler.setDefault(msCookieManager);
                        SaveConstructionTruck saveConstructionTruck = new SaveConstructionTruck(cookieString);

                        saveConstructionTruck.execute();

                        dialog.dismiss();
                    }
                });

                // Discards pending local data through abortData, then loads the last page only if
                // none is shown.
                buttonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utilities.abortData(database, Utilities.getAccount(getApplicationContext()));
                        dialog.dismiss();
                        SharedPreferences pref = getApplicationContext().getSharedPreferences("finalURL", 0);

                        if (webView.getUrl() == null || webView.getUrl().isEmpty()) {
                            String url = "https://portal.example/bau/MobileAlomaOverview";
                            url = pref.getString("latestURLv2", url);
                            webView.loadUrl(url);
                        }
                    }
                });

                // Keeps pending data for a later upload and only closes the dialog.
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        if (webView.getUrl() == null || webView.getUrl().isEmpty()) {
                            SharedPreferences pref = getApplicationContext().getSharedPreferences("finalURL", 0);
                            String url = "https://portal.example/bau/MobileAlomaOverview";
                            url = pref.getString("latestURLv2", url);

                            webView.loadUrl(url);
                        }
                    }
                });

                dialog.show();
            } else {
                if (webView.getUrl() == null || webView.getUrl().isEmpty()) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * With one or no recorded page Back leaves the activity; otherwise it drops the current page
     * and loads the previous one. Example: history [A, B, C] becomes [A, B] and B loads;
     * onPageFinished then sees B equal to the last entry and does not add it again.
     */
    @Override
    public void onBackPressed() {
        if (history.size() <= 1) {
            super.onBackPressed();
        } else {
            history.remove(history.size() - 1);
            webView.loadUrl(history.get(history.size() - 1));
        }
    }

    /**
     * The base context is wrapped by Utilities.setLanguage before the activity uses it, so
     * resources here resolve through that context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Utilities.setLanguage(base));
    }
}
