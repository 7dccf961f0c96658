package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.developer.aloma.Activity.OnlineActivity;
import com.example.developer.aloma.constructors.Account;
import com.example.developer.aloma.constructors.ConstructionTruck;
import com.example.developer.aloma.constructors.CostCenter;
import com.example.developer.aloma.database.Database;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTest {

    private Application app;

    @BeforeClass
    public static void startPortal() throws Exception {
        Portal.start();
    }

    @AfterClass
    public static void stopPortal() throws Exception {
        Portal.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private OnlineActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(OnlineActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OnlineActivity.class, intent).setup().get();
    }

    private static WebView webView(OnlineActivity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void finishPage(WebView webView, String url) {
        webView.loadUrl(url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensOverviewStoresFinishedPagesAndBackWalksHistory() {
        OnlineActivity activity = launch();
        WebView webView = webView(activity);
        assertEquals(Portal.OVERVIEW, webView.getUrl());

        finishPage(webView, Portal.OVERVIEW);
        finishPage(webView, Portal.OVERVIEW + "?page=2");
        activity.onBackPressed();
        assertEquals(Portal.OVERVIEW, webView.getUrl());

        assertEquals(Portal.OVERVIEW + "?page=2", webView(launch()).getUrl());
    }

    @Test
    public void finishedPageDownloadsTheAccountsData() throws Exception {
        Portal.login("bauleiter", "aloma");
        WebView webView = webView(launch());
        finishPage(webView, Portal.OVERVIEW);

        Database database = new Database(app);
        assertEquals(2, database.getAllCostCenters().size());
        List<ConstructionTruck> trucks = database.getAllConstructionTrucks(new CostCenter("KS-100", null), new Account("4711", "17"));
        assertEquals(3, trucks.size());
        assertEquals("de", app.getSharedPreferences("com.example.developer.aloma", 0).getString("language", null));
    }
}
