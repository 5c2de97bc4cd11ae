// Stand-in for the PointHome servers (application, account, content), which can't be had. The
// SDK reaches it through the manifest's com.zenrovel.pointhome.server_host (Settings.serverHost),
// as "<host>/<api>/<path>". It keeps apps, accounts, tokens and cash in memory and answers each
// call from them; setMaintenance(true) answers every call 503 (the servers' inspection state).
package com.zenrovel.pointhome.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PointHomeServer {

    public static final int PORT = 18081;

    static class Account {
        final String accountID = UUID.randomUUID().toString();
        final boolean guest;
        long cash;

        Account(boolean guest) {
            this.guest = guest;
        }
    }

    private final HttpServer server;
    private final Map<String, String> appSecrets = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final Map<String, Account> byUserKey = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, String> dauDays = new HashMap<>();
    private boolean maintenance;

    public PointHomeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static PointHomeServer start(int port) throws IOException {
        PointHomeServer s = new PointHomeServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The device's account (a guest until a user key signs in) gets this much cash. */
    public synchronized void setCash(String deviceId, long cash) {
        byDevice.computeIfAbsent(deviceId, d -> new Account(true)).cash = cash;
    }

    public synchronized void setMaintenance(boolean on) {
        maintenance = on;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        String body;
        try {
            JSONObject answer;
            synchronized (this) {
                answer = answer(ex);
            }
            status = answer.optInt("_status", 200);
            answer.remove("_status");
            body = answer.has("_html") ? answer.getString("_html") : answer.toString();
        } catch (JSONException e) {
            status = 400;
            body = "{\"message\": " + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("_status", status).put("message", message);
    }

    private JSONObject answer(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/page/index.html")) {
            return new JSONObject().put("_html", "<!DOCTYPE html><html><body><h1>PointHome</h1><script>"
                    + "window.ready=function(r){document.body.appendChild(document.createTextNode(r))};"
                    + "PointHome.postMessage(JSON.stringify({type:'initialize',callback:'ready'}));</script></body></html>");
        }
        if (maintenance) {
            return error(503, "inspection");
        }
        String device = ex.getRequestHeaders().getFirst("x-device-id");
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        JSONObject in = new JSONObject();
        if (method.equals("POST") || method.equals("PUT")) {
            try (InputStream is = ex.getRequestBody()) {
                String text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                in = text.isEmpty() ? in : new JSONObject(text);
            }
        } else if (ex.getRequestURI().getRawQuery() != null) {
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        Account bearer = auth.startsWith("bearer ") ? byToken.get(auth.substring(7)) : null;
        boolean basic = false;
        if (auth.startsWith("basic ")) {
            String[] idSecret = new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            // an app is known by the secret it first came with
            String known = appSecrets.putIfAbsent(idSecret[0], idSecret.length > 1 ? idSecret[1] : "");
            basic = !idSecret[0].isEmpty() && (known == null || known.equals(idSecret.length > 1 ? idSecret[1] : ""))
                    && idSecret[0].equals(ex.getRequestHeaders().getFirst("x-service-id"));
        }

        switch (method + " " + path) {
            case "GET /application/v1/app/settings":
                if (!basic) return error(401, "unauthenticated");
                return new JSONObject().put("settingData", new JSONObject()
                        .put("startPage", base() + "/page/index.html").put("isChanneling", false));
            case "POST /application/v1/app/dau":
                if (!basic) return error(401, "unauthenticated");
                String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                return new JSONObject().put("success", true).put("first", !day.equals(dauDays.put(device, day)));
            case "POST /account/v1/session/signin":
                if (!basic) return error(401, "unauthenticated");
                return signIn(byDevice.computeIfAbsent(device, d -> new Account(true)));
            case "POST /account/v1/session/encrypt": {
                if (!basic) return error(401, "unauthenticated");
                String token = issue(byUserKey.computeIfAbsent(in.getString("uniqueID"), k -> new Account(false)));
                return new JSONObject().put("token", token);
            }
            case "POST /account/v1/session/registration":
                if (bearer == null) return error(401, "unauthenticated");
                byUserKey.put(in.getString("uniqueID"), bearer);
                return new JSONObject().put("success", true);
            case "POST /account/v1/session/web/signin": {
                if (!basic) return error(401, "unauthenticated");
                Account account = byUserKey.get(in.getString("parameter"));
                return account == null ? error(404, "unknown user") : signIn(account);
            }
            case "POST /account/v1/session/web/signup": {
                if (!basic) return error(401, "unauthenticated");
                if (byUserKey.containsKey(in.getString("parameter"))) return error(409, "user exists");
                Account account = new Account(false);
                byUserKey.put(in.getString("parameter"), account);
                return signIn(account);
            }
            case "POST /account/v1/session/web/withdraw":
                if (bearer == null) return error(401, "unauthenticated");
                byUserKey.values().remove(bearer);
                byDevice.values().remove(bearer);
                byToken.values().removeIf(a -> a == bearer);
                return new JSONObject().put("success", true);
            case "GET /account/v1/profile":
                if (bearer == null) return error(401, "unauthenticated");
                return new JSONObject().put("loginRaw", login(bearer, null).toString()).put("profileData", new JSONObject()
                        .put("accountID", bearer.accountID).put("isGuest", bearer.guest).put("cash", bearer.cash)
                        .put("resources", in.optString("resources")));
            case "GET /content/v1/button/cash":
                if (bearer == null) return error(401, "unauthenticated");
                return cash(bearer.cash);
            case "GET /content/v1/button/cash/basic": {
                if (!basic) return error(401, "unauthenticated");
                Account account = byDevice.get(device);
                return cash(account == null ? 0 : account.cash);
            }
            default:
                return error(404, "no such api: " + method + " " + path);
        }
    }

    private String issue(Account account) {
        String token = UUID.randomUUID().toString();
        byToken.put(token, account);
        return token;
    }

    private JSONObject login(Account account, String token) throws JSONException {
        JSONObject json = new JSONObject().put("accountID", account.accountID).put("isGuest", account.guest)
                .put("success", true).put("needAgreement", false);
        return token == null ? json : json.put("token", token);
    }

    private JSONObject signIn(Account account) throws JSONException {
        return login(account, issue(account));
    }

    private static JSONObject cash(long cash) throws JSONException {
        return new JSONObject().put("cash", String.format("%,d", cash)).put("colorRes", "#FFFFFF").put("iconRes", "ph_fb_ic_coin_on");
    }
}
