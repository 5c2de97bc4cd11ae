package com.bralavio.lemp.core.plugin;

import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버 전문 통신 플러그인 (RELOAD_WEB).<br>
 * param {message:{header:{trcode,...}, body:{...}}, trcode, read_timeout, progress, callback}:
 * the message is posted as JSON to the server root (server_* settings) and the server's reply
 * ({header:{result, error_code, error_text}, body}) goes back as is. When the server cannot be
 * reached, the reply is a header with result false and the error text, like a server error.
 */
public class ReloadWebPlugin extends LPCPlugin {
    private static final String TAG = "ReloadWebPlugin";

    /**
     * Read timeout in milliseconds of the server requests; the last request's read_timeout.
     */
    private static int readTimeout = 30 * 1000;

    @Override
    protected void executeWithParam(JSONObject request) {
        String callback = "";
        String trcode = "";
        boolean progress = false;
        JSONObject result;
        try {
            JSONObject param = request.getJSONObject("param");
            callback = param.optString("callback", "");
            trcode = param.optString("trcode", "");
            progress = param.optBoolean("progress", false);
            if (param.has("read_timeout")) {
                readTimeout = param.getInt("read_timeout");
            }
            if (progress) {
                progress(true);
            }
            result = post(Def.getUploadRootURL(), param.getJSONObject("message"));
        } catch (Exception e) {
            Logger.e(TAG, "[" + trcode + "] " + e);
            result = errorReply(trcode, e.toString());
        }
        if (progress) {
            progress(false);
        }
        answer(this, callback, result);
    }

    /** Answers on the UI thread: the caller's next step shows dialogs and pages. */
    static void answer(LPCPlugin plugin, String callback, JSONObject result) {
        plugin.handler.post(() -> plugin.listener.resultCallback("callback", callback, result));
    }

    /**
     * 공통 전문 오류 응답: {header:{trcode, result:false, error_code, error_text}}
     */
    static JSONObject errorReply(String trcode, String errorText) {
        JSONObject result = new JSONObject();
        try {
            JSONObject header = new JSONObject();
            header.put("trcode", trcode);
            header.put("result", false);
            header.put("error_code", "NETWORK");
            header.put("error_text", errorText);
            result.put("header", header);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts a JSON message and returns the JSON reply.
     */
    static JSONObject post(String url, JSONObject message) throws IOException, JSONException {
        Logger.d(TAG, "[REQUEST] " + url + " " + message);
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        out.write(message.toString().getBytes("UTF-8"));
        out.close();
        String body = new String(read(connection), "UTF-8");
        Logger.d(TAG, "[RESPONSE] " + body);
        return new JSONObject(body);
    }

    /**
     * Reads a file from the server (contents / update server).
     */
    static byte[] get(String url) throws IOException {
        Logger.d(TAG, "[REQUEST] GET " + url);
        return read(open(url));
    }

    private static HttpURLConnection open(String url) throws IOException {
        // an empty *_context setting leaves "//" after the port
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceAll("([^:/])//+", "$1/")).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private void progress(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    getProgressDialog().show();
                } else {
                    getProgressDialog().dismiss();
                }
            }
        });
    }
}
