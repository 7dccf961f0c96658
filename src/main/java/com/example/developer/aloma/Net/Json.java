package com.example.developer.aloma.Net;

import com.example.developer.aloma.constructors.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the portal: the parameters are posted form-encoded and the answer is read as JSON.
 */
public class Json {

    /**
     * The cookie string is sent as the Cookie header, so the request runs in the WebView's
     * session. Returns null when no answer or no JSON came back.
     */
    public static JSONObject readData(List<Parameter> params, String cookie) {

        try {
            StringBuilder body = new StringBuilder();
            for (Parameter param : params) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getName(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }

            URL u = new URL("https://portal.example/bau/MobileAlomaOverview");
            HttpURLConnection huc = (HttpURLConnection) u.openConnection();
            huc.setRequestMethod("POST");
            huc.setDoOutput(true);
            huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (cookie != null) {
                huc.setRequestProperty("Cookie", cookie);
            }

            OutputStream out = huc.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            InputStream in = huc.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                answer.write(buffer, 0, read);
            }
            in.close();

            return new JSONObject(answer.toString("UTF-8"));

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
