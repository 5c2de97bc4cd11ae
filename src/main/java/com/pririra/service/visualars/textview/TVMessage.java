package com.pririra.service.visualars.textview;

import android.content.Context;

import com.pririra.util.DebugLog;

import org.json.JSONObject;

import app.glue.StringDecoder;

/**
 * 소켓으로 받은 메시지 한 건 (본문 JSON)
 */
public class TVMessage {

    public static final String KEY_COMMAND = StringDecoder.decode("");
    public static final String KEY_TYPE = StringDecoder.decode("");
    public static final String KEY_LENGTH = StringDecoder.decode("");
    public static final String KEY_REQUEST = StringDecoder.decode("");
    public static final String KEY_RESULT_CODE = StringDecoder.decode("");
    public static final String KEY_MESSAGE_ID = StringDecoder.decode("");
    public static final String KEY_AUTH_KEY = StringDecoder.decode("");
    public static final String KEY_OPTIONAL_ID = StringDecoder.decode("");
    public static final String KEY_OPTIONAL_CODE = StringDecoder.decode("");
    public static final String KEY_REQUEST_ID = StringDecoder.decode("");
    public static final String KEY_SESSION_ID = StringDecoder.decode("");
    public static final String KEY_TOKEN = StringDecoder.decode("");
    public static final String KEY_MDN = StringDecoder.decode("");
    public static final String KEY_CLIENT_ID = StringDecoder.decode("");
    public static final String KEY_LAUNCHER_VER = StringDecoder.decode("");
    public static final String KEY_BODY = StringDecoder.decode("");

    private final String body;
    private JSONObject json = new JSONObject();

    public TVMessage(Context context, String body, String clientId) {
        this.body = body;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
        if (!json.has(KEY_CLIENT_ID) && clientId != null) {
            try {
                json.put(KEY_CLIENT_ID, clientId);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }
    }

    private String get(String key) {
        return json.optString(key, null);
    }

    public String getCommand() { return get(KEY_COMMAND); }
    public String getType() { return get(KEY_TYPE); }
    public String getLength() { return get(KEY_LENGTH); }
    public String getRequest() { return get(KEY_REQUEST); }
    public String getResultCode() { return get(KEY_RESULT_CODE); }
    public String getMessageId() { return get(KEY_MESSAGE_ID); }
    public String getAuthKey() { return get(KEY_AUTH_KEY); }
    public String getOptionalId() { return get(KEY_OPTIONAL_ID); }
    public String getRequestId() { return get(KEY_REQUEST_ID); }
    public String getSessionId() { return get(KEY_SESSION_ID); }
    public String getToken() { return get(KEY_TOKEN); }
    public String getMdn() { return get(KEY_MDN); }
    public String getClientId() { return get(KEY_CLIENT_ID); }
    public String getLauncherVer() { return get(KEY_LAUNCHER_VER); }
    // 화면에 보일 내용
    public String getBody() { return get(KEY_BODY); }

    @Override
    public String toString() {
        return body;
    }
}
