/*
 * Drives OnlineActivity under Robolectric against a local HTTPS portal server that Portal runs in
 * its own process for the whole class. Deliveries uploaded in one test are therefore still on the
 * server in later tests, while each test gets a fresh app, database and preferences. The helpers
 * launch the manifest's launcher activity, take the WebView it shows, complete page loads by hand
 * and call the page's JavaScript bridge. The tests then check what the activity stored, uploaded,
 * downloaded and showed.
 */
package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.developer.aloma.Activity.ConstructionSiteActivity;
import com.example.developer.aloma.Activity.OnlineActivity;
import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.ConstructionTrucks;
import com.example.developer.aloma.constructors.MaterialStat;
import com.example.developer.aloma.constructors.TicketStatus;
import com.example.developer.aloma.database.Database;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {

    private Application app;

    @BeforeClass
    public static void startPortal() throws Exception {
        // Blocks until the server process prints its ready line, and throws if the process ends
        // first.
        Portal.start();
    }

    @AfterClass
    public static void stopPortal() throws Exception {
        // Ends the process, so the next class's start works on a fresh copy of the data file.
        Portal.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask background work inline on the calling thread, so uploads and downloads
        // finish inside the call that starts them; what they post back to the main thread still
        // needs the main looper idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private OnlineActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Guards that the manifest's launcher is still OnlineActivity, since every test here
        // starts the app that way.
        assertEquals(OnlineActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OnlineActivity.class, intent).setup().get();
    }

    private static WebView webView(OnlineActivity activity) {
        // Assumes the activity's content view is the WebView itself; any other first child fails
        // with ClassCastException.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void finishPage(WebView webView, String url) {
        webView.loadUrl(url);
        // Robolectric's WebView only records the URL and never loads it, so the client's
        // onPageFinished is called by hand; idling then runs whatever that callback posted.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and finishes the first page, which downloads the account's data. */
    private WebView downloaded() throws Exception {
        // Puts a JSESSIONID for this account into the WebView cookie store before launch, as a
        // browser login would.
        Portal.login("bauleiter", "aloma");
        WebView webView = webView(launch());
        finishPage(webView, Portal.OVERVIEW);
        return webView;
    }

    @Test
    public void startOpensOverviewStoresFinishedPagesAndBackWalksHistory() {
        OnlineActivity activity = launch();
        WebView webView = webView(activity);
        assertEquals(Portal.OVERVIEW, webView.getUrl());

        finishPage(webView, Portal.OVERVIEW);
        finishPage(webView, Portal.OVERVIEW + "?page=2");
        // Going back moves the WebView to the previous URL without firing onPageFinished, so the
        // stored page stays the last finished one, page=2, which the second launch opens.
        activity.onBackPressed();
        assertEquals(Portal.OVERVIEW, webView.getUrl());

        assertEquals(Portal.OVERVIEW + "?page=2", webView(launch()).getUrl());
    }

    @Test
    public void aServerErrorFollowedByANetworkEventGoesOffline() {
        OnlineActivity activity = launch();
        WebView webView = webView(activity);
        // Passes null for the request and the error, so the activity must cope with an error that
        // has no details.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        // Only this connectivity broadcast, after the recorded error, is expected to switch to
        // offline mode; idling delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Serverfehler: Offline-Modus", ShadowToast.getTextOfLatestToast());
        assertEquals(ConstructionSiteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishedPageDownloadsTheAccountsData() throws Exception {
        // A cookie set before login, so the store's cookie string holds more than the session.
        android.webkit.CookieManager.getInstance().setCookie(Portal.OVERVIEW, "lang=de");
        downloaded();

        // With another cookie beside it, the session still reaches the cookie handler.
        String session = android.webkit.CookieManager.getInstance().getCookie(Portal.OVERVIEW).split("JSESSIONID=")[1];
        // split(...)[1] keeps everything after JSESSIONID=, so this matches only while the session
        // is the last cookie in the string; the activity is expected to copy it into the
        // process-wide java.net.CookieManager that HttpURLConnection uses.
        assertEquals(session, ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies().get(0).getValue());
        Database database = new Database(app);
        assertEquals(2, database.getAllCostCenters().size());
        assertEquals(5, database.getAllTicketStatus(new ConstructionTruck(1003, null, null, 0, false, null, null)).size()); // each once
        // 300 is the latest status code the download gives delivery 1003.
        assertEquals(Integer.valueOf(300), statuses().get(1003));
        assertEquals(22000, database.getMaterialStat("KS-100", "Asphalt").getInstalled(), 0);
        // The download's account, language and cost center are expected in the preference file
        // named after the package.
        SharedPreferences preferences = app.getSharedPreferences("com.example.developer.aloma", 0);
        assertEquals("de", preferences.getString("language", null));
        assertEquals("4711", preferences.getString("account", null));
        assertEquals("KS-100", preferences.getString("costCenterId", null));
    }

    /** Delivery id to current status of the account's deliveries in KS-100. */
    private Map<Integer, Integer> statuses() {
        Map<Integer, Integer> statuses = new TreeMap<>();
        for (ConstructionTruck truck : new Database(app).getAllConstructionTrucks(TestData.NORTH, TestData.ACCOUNT)) {
            // Takes the first entry of each truck's status list as its current status; a truck
            // with an empty list would throw IndexOutOfBoundsException here.
            statuses.put(truck.getDeliveryId(), truck.getTicketStatuses().get(0).getStatus());
        }
        return statuses;
    }

    private void alomaUpdate(WebView webView) throws Exception {
        // The object registered under the name "Android" with addJavascriptInterface, which the
        // page's script would call.
        Object android = shadowOf(webView).getJavascriptInterface("Android");
        Method alomaUpdate = android.getClass().getMethod("alomaUpdate");
        // getMethod finds only public methods, but the bridge's class itself need not be public,
        // so without setAccessible invoke can fail with IllegalAccessException.
        alomaUpdate.setAccessible(true);
        alomaUpdate.invoke(android);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localChangesAreUploadedRemovedAndComeBackFromTheServer() throws Exception {
        downloaded();

        Database database = new Database(app);
        // A truck made on the device with no server id yet; the check below finds it under id 1004
        // before the upload.
        database.saveNewConstructionTruck(new ConstructionTruck("M-XY 9", "Kies", 10000, "LS-9", "KS-100",
                List.of(new TicketStatus(STATUS.atConstructionPl, 1796100000L, null))), TestData.ACCOUNT);
        database.saveNewMaterialStat(new MaterialStat("Kies", 0, 35500, 0, "KS-100"));
        database.saveTicketStatus(new TicketStatus(STATUS.atConstructionPl, Utilities.getUnixTime(), null), 1001);
        // Undoing the last status of 1002 leaves a deletion to send.
        database.undoTicketStatus(database.getLastTicketStatus(1002).getTicketId());
        assertEquals(Integer.valueOf(STATUS.atConstructionPl), statuses().get(1004));

        // A new start uploads before any page loads, then loads the stored page.
        WebView restarted = webView(launch());
        // Lets the upload and the download after it post their results before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Portal.OVERVIEW, restarted.getUrl());

        // Nothing is left to send, so every local change went through.
        assertFalse(Utilities.dataExist(database, TestData.ACCOUNT));
        // The new truck came back under its server id.
        assertEquals(Map.of(1001, 100, 1002, 100, 1003, 300, 1005, 100), statuses());
        assertEquals(35500, database.getMaterialStat("KS-100", "Kies").getInflow(), 0);
    }

    @Test
    public void dataLeftAfterUploadOffersRetryDiscardOrKeep() throws Exception {
        WebView webView = downloaded();

        Database database = new Database(app);
        // A delivery the server does not know: its status change is refused.
        database.saveConstructionTrucks(new ConstructionTrucks(TestData.ACCOUNT, List.of(new ConstructionTruck(999, "M-ZZ 1", "Kies", 1000,
                false, "KS-100", List.of(new TicketStatus(STATUS.toConstructionPl, 0, null))))));
        database.saveTicketStatus(new TicketStatus(STATUS.atConstructionPl, Utilities.getUnixTime(), null), 999);

        // Uploads as the page's script would, through the bridge method.
        alomaUpdate(webView);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The refused change leads to a warning that offers discarding on the No button; the local
        // data stays until that button is clicked.
        assertEquals("Warnung", ((TextView) dialog.findViewById(R.id.titleBarAlert)).getText().toString());
        assertEquals("Verwerfen", ((TextView) dialog.findViewById(R.id.buttonNo)).getText().toString());
        assertTrue(Utilities.dataExist(database, TestData.ACCOUNT));
        dialog.findViewById(R.id.buttonNo).performClick();
        // Discarding removes all of the account's local data, including the downloaded deliveries,
        // and not only the refused change.
        assertFalse(Utilities.dataExist(database, TestData.ACCOUNT));
        assertTrue(statuses().isEmpty());
    }
}
