package com.example.developer.aloma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The app's start (README): starts the stand-in portal, runs the manifest's launcher activity in
 * its host, Robolectric, and prints what the screen shows. Not a test; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Portal.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Screen: " + activity.getClass().getName());

            View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            if (content instanceof WebView) {
                // The host's web engine: fetch the loaded page and show its text.
                String url = ((WebView) content).getUrl();
                System.out.println("WebView: " + url);
                try (InputStream page = new URL(url).openStream()) {
                    String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
                    System.out.println("Page text: " + html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                }
            }
        } finally {
            Portal.stop();
        }
    }
}
