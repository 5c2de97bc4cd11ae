package com.pririra.service.visualars.webview;

import android.content.Context;

import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.service.visualars.socket.RequestType;
import com.pririra.service.visualars.textview.TVMessage;
import com.pririra.util.DebugLog;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * 서버로 보낼 메시지 한 건을 만든다: 9 바이트 길이 헤더(헤더 포함 전체 길이) + 본문 JSON
 */
public class WVDataBuilder {

    protected final LauncherLocalData local;
    protected final String mdn;
    private String token;
    private String optionalId;
    private String optionalCode;

    public WVDataBuilder(Context context, LauncherLocalData local, String mdn) {
        this.local = local;
        this.mdn = mdn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOptionalId(String optionalId) {
        this.optionalId = optionalId;
    }

    public void setOptionalCode(String optionalCode) {
        this.optionalCode = optionalCode;
    }

    protected void fill(JSONObject json) throws Exception {
    }

    public String createPayload(RequestType type, boolean sendId, String body) {
        try {
            JSONObject json = new JSONObject();
            json.put(TVMessage.KEY_COMMAND, type.name());
            json.put(TVMessage.KEY_MESSAGE_ID, token);
            json.put(TVMessage.KEY_MDN, mdn);
            json.put(TVMessage.KEY_LAUNCHER_VER, local == null ? null : local.getLauncherVer());
            json.put(TVMessage.KEY_OPTIONAL_ID, optionalId);
            json.put(TVMessage.KEY_OPTIONAL_CODE, sendId ? optionalCode : null);
            json.put(TVMessage.KEY_BODY, body);
            fill(json);
            String text = json.toString();
            int total = 9 + text.getBytes(StandardCharsets.UTF_8).length;
            return String.format(Locale.US, "%09d", total) + text;
        } catch (Exception e) {
            DebugLog.printStack(e);
            return null;
        }
    }
}
