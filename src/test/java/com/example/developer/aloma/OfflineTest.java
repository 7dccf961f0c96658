/*
 * Robolectric tests of how the screens react to connectivity broadcasts and to the server not
 * answering. Portal is started before each test and stopped after it. AsyncTasks run on the
 * calling thread, so a server check finishes before the assertions that follow the broadcast.
 * networkEvent sends the broadcast and drains the main looper, so receivers and the work they post
 * have run before anything is checked.
 */
package com.example.developer.aloma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.example.developer.aloma.Activity.ConstructionSiteActivity;
import com.example.developer.aloma.Activity.OnlineActivity;
import com.example.developer.aloma.Activity.StatisticsActivity;
import com.example.developer.aloma.Classes.Utilities;
import com.example.developer.aloma.Net.Json;
import com.example.developer.aloma.constructors.Parameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private Application app;
    private ConnectivityManager connectivityManager;

    @Before
    public void setUp() throws Exception {
        Portal.start();
        app = RuntimeEnvironment.getApplication();
        connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Running AsyncTask work on the calling thread makes the server check synchronous inside
        // the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() throws Exception {
        Portal.stop();
    }

    private void networkEvent() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkLossGoesOfflineAndAnAnsweringServerBringsTheAppBack() {
        OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class).setup().get();
        // No active network counts as offline, so the online screen shows a toast and switches to
        // the construction-site screen.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        networkEvent();
        assertEquals("Verbindung verloren: Offline-Modus", ShadowToast.getTextOfLatestToast());
        Intent offline = shadowOf(online).getNextStartedActivity();
        assertEquals(ConstructionSiteActivity.class.getName(), offline.getComponent().getClassName());

        // The construction-site screen is built from the intent the online screen started, just as
        // the switch would open it.
        ConstructionSiteActivity site = Robolectric.buildActivity(ConstructionSiteActivity.class, offline).setup().get();
        // A connected Wi-Fi network plus a server that answers sends the app back to the online
        // screen and finishes this one.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        networkEvent();
        assertEquals("Verbindung zum Server wiederhergestellt", ShadowToast.getTextOfLatestToast());
        assertEquals(OnlineActivity.class.getName(), shadowOf(site).getNextStartedActivity().getComponent().getClassName());
        assertTrue(site.isFinishing());
    }

    @Test
    public void withoutAnAnswerTheOfflineScreenStaysAndJsonGivesNull() throws Exception {
        // An empty request gets an answer that is not JSON, and with the portal stopped no answer
        // comes back. Both cases give null.
        assertNull("no JSON", Json.readData(new ArrayList<Parameter>(), null));
        Portal.stop();
        assertNull("no answer", Json.readData(Utilities.getCheckLoginDeliveryDataParameters(), null));

        StatisticsActivity statistics = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        // The network is present but the server is stopped, so the screen reports that and stays
        // where it is.
        networkEvent();
        assertEquals("Keine Verbindung zum Server", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(statistics).getNextStartedActivity());
    }
}
