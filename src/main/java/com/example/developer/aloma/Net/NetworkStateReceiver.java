/*
 * Turns each connectivity broadcast into a single availability check and passes the result to
 * every registered listener. Each listener gets either networkAvailable or networkUnavailable,
 * never both.
 */
package com.example.developer.aloma.Net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION. On each broadcast it tells every
 * listener whether the network is available.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();
        void networkUnavailable();
    }

    /**
     * Listeners are called in the order they were added. Adding the same listener twice makes it
     * run twice per broadcast.
     */
    private List<NetworkStateReceiverListener> listeners = new ArrayList<>();

    public void addListener(NetworkStateReceiverListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The check runs once, before the loop, so every listener gets the same answer even if the
        // network changes while they run.
        boolean available = InternetConnection.isNetworkAvailable(context);
        for (NetworkStateReceiverListener listener : listeners) {
            if (available) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }
}
