package com.example.developer.aloma;

import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Runs the stand-in portal (stubs/portal) in its own JVM on a fresh copy of its data file, and
 * plays the web engine's part of a login on it.
 */
public class Portal {
    public static final String OVERVIEW = "https://portal.example/bau/MobileAlomaOverview";

    private static Process process;

    public static void start() throws Exception {
        Path data = Files.createTempFile("portal", ".json");
        Files.copy(Paths.get("stubs/portal/data.json"), data, StandardCopyOption.REPLACE_EXISTING);
        String androidAll = null;
        for (String entry : System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator)) {
            if (entry.contains("android-all")) {
                androidAll = entry;
            }
        }
        process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", androidAll, "stubs/portal/PortalServer.java",
                data.toString(), System.getProperty("portal.keystore"), "aloma123")
                .redirectErrorStream(true).start();
        // The stand-in prints this line once it listens; a failed start ends the process instead.
        BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        do {
            line = output.readLine();
            if (line == null) {
                throw new IllegalStateException("portal stand-in did not start");
            }
        } while (!line.startsWith("portal stand-in"));
    }

    public static void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
            process = null;
        }
    }

    /** Posts the login form as a browser would and hands the session cookie to the WebView's store. */
    public static void login(String user, String password) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(OVERVIEW).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("user=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
        CookieManager.getInstance().setCookie(OVERVIEW, connection.getHeaderField("Set-Cookie"));
    }
}
