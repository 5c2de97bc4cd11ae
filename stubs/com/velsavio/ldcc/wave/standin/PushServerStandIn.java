package com.velsavio.ldcc.wave.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the wave push server (device registration and message receipts), which cannot be
 * had. Listens on 127.0.0.1; the app reaches it through the serverUrl a page passes to START_PUSH.
 * Keeps the registered devices by uuid and the receive/open results sent for them:
 * POST /apis/device/regist | update | unregist, /apis/message/receive | open, JSON in and out,
 * result_code "0000" on success, "9000" for a request without its key, "9001" for an unknown
 * device.
 */
public class PushServerStandIn {

    private static PushServerStandIn running;

    private final HttpServer server;
    private final Map<String, JSONObject> devices = new LinkedHashMap<>();
    private final List<JSONObject> receipts = new ArrayList<>();
    private final List<JSONObject> opens = new ArrayList<>();

    /** Starts the server on the port once per process; later calls return the running one. */
    public static synchronized PushServerStandIn start(int port) throws IOException {
        if (running == null) {
            running = new PushServerStandIn(port);
        }
        return running;
    }

    private PushServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/apis/", this::handle);
        server.start();
    }

    public synchronized JSONObject device(String uuid) {
        return devices.get(uuid);
    }

    public synchronized List<JSONObject> receipts() {
        return new ArrayList<>(receipts);
    }

    public synchronized List<JSONObject> opens() {
        return new ArrayList<>(opens);
    }

    public synchronized void clear() {
        devices.clear();
        receipts.clear();
        opens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        int status = 200;
        try {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath();
            answer.put("result_code", answer(path, request));
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        } catch (IllegalArgumentException e) {
            status = 404;
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String answer(String path, JSONObject request) throws JSONException {
        String uuid = request.optString("uuid");
        if (uuid.isEmpty()) {
            return "9000";
        }
        JSONObject device = devices.get(uuid);
        switch (path) {
            case "/apis/device/regist":
                devices.put(uuid, request);
                return "0000";
            case "/apis/device/update":
                if (device == null) {
                    return "9001";
                }
                device.put("fcm_token", request.optString("fcm_token"));
                return "0000";
            case "/apis/device/unregist":
                return devices.remove(uuid) == null ? "9001" : "0000";
            case "/apis/message/receive":
            case "/apis/message/open":
                if (device == null) {
                    return "9001";
                }
                if (request.optString("doc_id").isEmpty()) {
                    return "9000";
                }
                (path.endsWith("receive") ? receipts : opens).add(request);
                return "0000";
            default:
                throw new IllegalArgumentException(path);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int n;
        while ((n = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, n);
        }
        return buffer.toString("UTF-8");
    }
}
