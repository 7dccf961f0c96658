/*
 * Stand-in for the portal and tracking server (portal.example and tracking.example), which can't
 * be had here. Written from the app's callers (Net.Json, Net.CheckServerConnection, OnlineActivity)
 * and doing their work for real: it keeps accounts, cost centers, deliveries and their statuses in
 * a small JSON data file, answers the app's three commands from that state and writes changes back.
 *
 *   java -cp <jar with org.json, e.g. android-all> stubs/portal/PortalServer.java DATA KEYSTORE PASSWORD [PORT]
 *
 * It serves HTTPS on 127.0.0.1 (port 443 unless given) with the key pair in the PKCS12 KEYSTORE.
 * GET of /bau/MobileAlomaOverview shows the overview or a login form; posting user and password
 * to it logs in and sets JSESSIONID. Posting a command answers JSON:
 *   checkLogin        {"login": true|false}
 *   getDeliveryData   the session account's deliveries, all cost centers, material stats computed
 *                     from the deliveries (rejected: has 222; installed: has 202; else inflow)
 *   saveDeliveryData  new deliveries get a server id; deleted statuses, then status changes are
 *                     applied (also to a delivery created in the same request); retCode 0 = done
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {

    private static final String PATH = "/bau/MobileAlomaOverview";

    private static Path dataFile;
    private static JSONObject data;
    private static final Map<String, JSONObject> sessions = new HashMap<>();

    public static void main(String[] args) throws Exception {
        dataFile = Paths.get(args[0]);
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));

        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(PATH, PortalServer::handle);
        server.start();
        System.out.println("portal stand-in: https://portal.example" + PATH + " on 127.0.0.1:" + port);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = new HashMap<>();
            if ("POST".equals(exchange.getRequestMethod())) {
                form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONObject account = sessions.get(sessionId(exchange));
            String command = form.get("command");

            if (command == null) {
                if (form.containsKey("user")) {
                    account = login(exchange, form.get("user"), form.get("password"));
                }
                send(exchange, 200, "text/html; charset=utf-8", page(account));
                return;
            }

            JSONObject answer;
            if (command.equals("checkLogin")) {
                answer = new JSONObject().put("login", account != null);
            } else if (account == null) {
                answer = new JSONObject().put("err", "not logged in");
            } else if (command.equals("getDeliveryData")) {
                answer = deliveryData(account);
            } else if (command.equals("saveDeliveryData")) {
                answer = saveDeliveryData(form);
                Files.write(dataFile, data.toString(2).getBytes(StandardCharsets.UTF_8));
            } else {
                answer = new JSONObject().put("err", "unknown command " + command);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static JSONObject login(HttpExchange exchange, String user, String password) throws JSONException {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("user").equals(user) && account.getString("password").equals(password)) {
                String id = UUID.randomUUID().toString().replace("-", "");
                sessions.put(id, account);
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/bau; Secure");
                return account;
            }
        }
        return null;
    }

    private static String page(JSONObject account) throws JSONException {
        String body = account == null
                ? "<form method=\"post\"><input name=\"user\"><input name=\"password\" type=\"password\">"
                        + "<button>Login</button></form>"
                : "<p>Logged in as " + account.getString("user") + "</p>";
        return "<html><head><title>Aloma</title></head><body><h1>Aloma overview</h1>" + body + "</body></html>";
    }

    private static JSONObject deliveryData(JSONObject account) throws JSONException {
        String accountId = account.getString("accountId");
        JSONArray deliveries = new JSONArray();
        Map<String, JSONObject> stats = new LinkedHashMap<>();

        JSONArray all = data.getJSONArray("deliveries");
        for (int i = 0; i < all.length(); i++) {
            JSONObject delivery = all.getJSONObject(i);
            if (!delivery.getString("accountId").equals(accountId)) {
                continue;
            }
            deliveries.put(delivery);

            String costCenter = delivery.getString("aloma_cost_center");
            String material = delivery.getString("aloma_material");
            JSONObject stat = stats.get(costCenter + "\n" + material);
            if (stat == null) {
                stat = new JSONObject().put("material", material).put("costCenter", costCenter)
                        .put("installed", 0.0).put("inflow", 0.0).put("rejected", 0.0);
                stats.put(costCenter + "\n" + material, stat);
            }
            String booking = hasStatus(delivery, 222) ? "rejected" : hasStatus(delivery, 202) ? "installed" : "inflow";
            stat.put(booking, stat.getDouble(booking) + delivery.getDouble("aloma_weight"));
        }

        return new JSONObject()
                .put("accountId", accountId)
                .put("userId", account.getString("userId"))
                .put("costCenterId", account.getString("costCenterId"))
                .put("language", account.getString("language"))
                .put("deliveries", deliveries)
                .put("costCenters", data.getJSONArray("costCenters"))
                .put("materialStats", new JSONArray(stats.values()));
    }

    private static JSONObject saveDeliveryData(Map<String, String> form) throws JSONException {
        JSONArray deliveries = data.getJSONArray("deliveries");
        Map<Integer, Integer> serverIds = new HashMap<>();

        JSONArray newAnswers = new JSONArray();
        JSONArray newDeliveries = new JSONArray(form.get("newDeliveries"));
        for (int i = 0; i < newDeliveries.length(); i++) {
            JSONObject sent = newDeliveries.getJSONObject(i);
            int id = nextDeliveryId();
            deliveries.put(new JSONObject()
                    .put("aloma_deliveryid", id)
                    .put("accountId", form.get("accountId"))
                    .put("lsnr", sent.optString("lsnr"))
                    .put("aloma_licensePlate", sent.getString("licensePlate"))
                    .put("aloma_material", sent.getString("material"))
                    .put("aloma_weight", sent.getDouble("weight"))
                    .put("aloma_hasGPS", false)
                    .put("aloma_cost_center", sent.getString("costCenter"))
                    .put("aloma_statuses", new JSONArray().put(new JSONObject()
                            .put("status", 100).put("timestamp", sent.getLong("timestamp")))));
            serverIds.put(sent.getInt("deliveryId"), id);
            newAnswers.put(new JSONObject().put("retCode", 0)
                    .put("oldDeliveryId", sent.getInt("deliveryId")).put("deliveryId", id));
        }

        JSONArray deletedAnswers = new JSONArray();
        JSONArray statusDeleted = new JSONArray(form.get("statusDeleted"));
        for (int i = 0; i < statusDeleted.length(); i++) {
            JSONObject sent = statusDeleted.getJSONObject(i);
            JSONObject delivery = findDelivery(serverIds, sent.getInt("deliveryId"));
            if (delivery != null) {
                JSONArray statuses = delivery.getJSONArray("aloma_statuses");
                for (int j = statuses.length() - 1; j >= 0; j--) {
                    if (statuses.getJSONObject(j).getInt("status") == sent.getInt("status")) {
                        statuses.remove(j);
                    }
                }
            }
            deletedAnswers.put(statusAnswer(sent, delivery));
        }

        JSONArray changeAnswers = new JSONArray();
        JSONArray statusChanges = new JSONArray(form.get("statusChanges"));
        for (int i = 0; i < statusChanges.length(); i++) {
            JSONObject sent = statusChanges.getJSONObject(i);
            JSONObject delivery = findDelivery(serverIds, sent.getInt("deliveryId"));
            if (delivery != null) {
                JSONObject status = findStatus(delivery, sent.getInt("status"));
                if (status == null) {
                    status = new JSONObject().put("status", sent.getInt("status"));
                    delivery.getJSONArray("aloma_statuses").put(status);
                }
                if (sent.getLong("timestamp") != 0) {
                    status.put("timestamp", sent.getLong("timestamp"));
                }
                if (sent.has("comment")) {
                    status.put("comment", sent.getString("comment"));
                }
            }
            changeAnswers.put(statusAnswer(sent, delivery));
        }

        return new JSONObject()
                .put("newDeliveries", newAnswers)
                .put("statusChanges", changeAnswers)
                .put("statusDeleted", deletedAnswers);
    }

    private static JSONObject statusAnswer(JSONObject sent, JSONObject delivery) throws JSONException {
        return new JSONObject().put("retCode", delivery == null ? 1 : 0)
                .put("deliveryId", sent.getInt("deliveryId")).put("status", sent.getInt("status"));
    }

    /** A device id of a delivery created in the same request stands for its new server id. */
    private static JSONObject findDelivery(Map<Integer, Integer> serverIds, int sentId) throws JSONException {
        int id = serverIds.getOrDefault(sentId, sentId);
        JSONArray deliveries = data.getJSONArray("deliveries");
        for (int i = 0; i < deliveries.length(); i++) {
            if (deliveries.getJSONObject(i).getInt("aloma_deliveryid") == id) {
                return deliveries.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject findStatus(JSONObject delivery, int code) throws JSONException {
        JSONArray statuses = delivery.getJSONArray("aloma_statuses");
        for (int i = 0; i < statuses.length(); i++) {
            if (statuses.getJSONObject(i).getInt("status") == code) {
                return statuses.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean hasStatus(JSONObject delivery, int code) throws JSONException {
        return findStatus(delivery, code) != null;
    }

    private static int nextDeliveryId() throws JSONException {
        int max = 0;
        JSONArray deliveries = data.getJSONArray("deliveries");
        for (int i = 0; i < deliveries.length(); i++) {
            max = Math.max(max, deliveries.getJSONObject(i).getInt("aloma_deliveryid"));
        }
        return max + 1;
    }

    private static String sessionId(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("JSESSIONID")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8), URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
