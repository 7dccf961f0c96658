/*
 * Checks from a background thread whether the tracking server answers with a success code, then
 * reacts on the UI thread. doInBackground opens an HttpURLConnection to a fixed address and
 * returns its response code, or 0 when the URL is malformed or the connection fails. onPostExecute
 * then shows a toast and, on success, replaces the calling activity with OnlineActivity.
 */
package com.example.developer.aloma.Net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.developer.aloma.Activity.OnlineActivity;
import com.example.developer.aloma.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckServerConnection extends AsyncTask<String, String, Integer>
{
    @SuppressLint("StaticFieldLeak")
    private final Activity activity;
    /**
     * Created once with empty text and reused, so each result only sets new text on the same
     * toast.
     */
    private final Toast toast;

    @SuppressLint("ShowToast")
    public CheckServerConnection(Activity activity) {

        this.activity = activity;
        toast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String...passing) {

        URL u = null;
        int responseCode = 0;

        try {

            u = new URL("https://tracking.example/bau/MobileAlomaOverview");
            HttpURLConnection huc;


                huc =  (HttpURLConnection)  u.openConnection();
                // getResponseCode connects and reads the status line; a failure here lands in the
                // IOException branch, which returns the initial 0.
                responseCode = huc.getResponseCode();


        } catch (MalformedURLException e) {
            e.printStackTrace();
            return responseCode;

        } catch (IOException e) {
            e.printStackTrace();
            return responseCode;
        }

        return responseCode;
    }

    @Override
    protected void onPostExecute(Integer code) {

        // 0 means no response was received
        if (code >= 200 && code <= 226) {
            // Only codes 200 to 226 count as reachable; 0 from a failure, or any other code, shows
            // the error text instead.
            toast.setText(activity.getString(R.string.connGained));
            toast.show();
            startOnlineActivity();
        }
        else {
            toast.setText(activity.getString(R.string.errServConn));
            toast.show();
        }

    }

    private void startOnlineActivity() {
        // CLEAR_TOP, finish and a zero transition swap to OnlineActivity without animation,
        // removing any activities above an existing OnlineActivity in the task.
        Intent intent = new Intent(activity, OnlineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }
}
