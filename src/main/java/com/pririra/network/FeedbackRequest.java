package com.pririra.network;

import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 런처 서버에 요청 본문을 POST 하고 응답(JSON)을 ServerResponse 와 결과 코드로 돌려준다.
 * 요청은 별도 스레드에서 보내고, 리스너도 그 스레드에서 부른다.
 */
public class FeedbackRequest {

    public interface Listener {
        void onConnectionResult(ServerResponse response, String resultCode);

        void onConnectionFail(String message, int responseCode, String exceptionName);

        void onCanceled();
    }

    private static final int TIMEOUT = 10 * 1000;

    private int retryCount = 0;

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void send(final Listener listener, final String url, final String body,
                     final PririRaProtocol.NetworkMode mode, final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                for (int i = 0; i <= retryCount; i++) {
                    result = post(url, body, mode);
                    if (result.response != null) {
                        break;
                    }
                }
                DebugLog.debug(tag, url);
                if (listener == null) {
                    return;
                }
                if (result.response != null) {
                    listener.onConnectionResult(result.response, result.response.getResultCode());
                } else {
                    listener.onConnectionFail(result.message, result.httpCode, result.exceptionName);
                }
            }
        }).start();
    }

    static final class Result {
        ServerResponse response;
        String message = "";
        int httpCode = -1;
        String exceptionName = "";
    }

    static Result post(String url, String body, PririRaProtocol.NetworkMode mode) {
        Result result = new Result();
        if (StringUtils.isEmpty(url)) {
            result.message = "no url";
            return result;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type",
                mode == PririRaProtocol.NetworkMode.JSON ? "application/json" : "text/plain");
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            result.httpCode = connection.getResponseCode();
            if (result.httpCode != HttpURLConnection.HTTP_OK) {
                result.message = connection.getResponseMessage();
                return result;
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[1024];
                int length;
                while ((length = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, length);
                }
            }
            result.response = new ServerResponse(new JSONObject(buffer.toString("UTF-8")));
        } catch (Exception e) {
            result.message = String.valueOf(e.getMessage());
            result.exceptionName = e.getClass().getSimpleName();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }
}
