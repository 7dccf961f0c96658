/*
 * Reports whether the device has an active, connected network; a missing ConnectivityManager or
 * any exception while querying yields false.
 */
package com.example.developer.aloma.Net;

import android.content.Context;
import android.net.ConnectivityManager;

public class InternetConnection {

    public  static boolean isNetworkAvailable(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (connectivityManager != null) {
                // getActiveNetworkInfo is called twice; a null first result short-circuits to
                // false.
                return connectivityManager.getActiveNetworkInfo() != null &&
                        connectivityManager.getActiveNetworkInfo().isConnected();
            }

        } catch (Exception e) {
            return false;
        }


        return false;
    }
}
