package com.pririra.standin;

import com.pririra.launcher.LauncherConstants;
import com.pririra.launcher.LauncherServiceType;
import com.pririra.launcher.data.LauncherServiceConfigData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the call-time service vendor server (config, registration, ack, agreement, service,
 * delete and feedback requests), which can't be had. Listens on 127.0.0.1.
 * GET / answers the SDK config, whose CallQuestAPIInfo points every request kind at this server
 * (path /api/<kind>); POST /api/<kind> answers a result code and a client id it hands out.
 * Every request is recorded.
 */
public class PririraStandInServer {

    /** One request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();
    private int clients = 0;

    public PririraStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        String answer;
        synchronized (this) {
            requests.add(new Request(method, path, body));
            answer = answer(method, path);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String method, String path) {
        try {
            if ("GET".equals(method) && "/".equals(path)) {
                JSONArray apis = new JSONArray();
                for (LauncherServiceType type : LauncherServiceType.values()) {
                    apis.put(new JSONArray().put(type.name()).put(address()).put("api/" + type.name()));
                }
                return new JSONObject().put(LauncherServiceConfigData.KEY_CALLQUEST_API_INFO, apis).toString();
            }
            if ("POST".equals(method) && path.startsWith("/api/")) {
                LauncherServiceType.valueOf(path.substring("/api/".length()));
                clients++;
                return new JSONObject()
                    .put(LauncherConstants.JSON_KEY_CLIENT_ID, "client-" + clients)
                    .put(LauncherConstants.JSON_KEY_RESULT_CODE, "0")
                    .toString();
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int length;
        while ((length = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, length);
        }
        return buffer.toString("UTF-8");
    }
}
