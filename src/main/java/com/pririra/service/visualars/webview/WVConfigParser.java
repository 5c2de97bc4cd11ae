package com.pririra.service.visualars.webview;

import android.content.Context;

import com.pririra.util.DebugLog;

import org.json.JSONObject;

import app.glue.StringDecoder;

/**
 * 웹 뷰 오버레이 설정 (위치, 크기, 좌표, 비율 좌표계 여부, 안내 문구)
 * 페이지(JS)나 서버 메시지에서 온다.
 */
public class WVConfigParser {

    private static final String KEY_TEXT = StringDecoder.decode("");

    private String position = null;
    private String viewSize = null;
    private int x = -1;
    private int y = -1;
    private boolean useProportionalSystem = false;
    private String text = null;

    public WVConfigParser(Context context, String json, boolean fromPage) {
        if (json == null) {
            return;
        }
        try {
            text = new JSONObject(json).optString(KEY_TEXT, null);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    public void setPosition(String position) { this.position = position; }
    public void setViewSize(String viewSize) { this.viewSize = viewSize; }
    public void setX(int x) { this.x = x; }
    public void setY(int y) { this.y = y; }
    public void setUseProportionalSystem(boolean use) { this.useProportionalSystem = use; }

    public String getPosition() { return position; }
    public String getViewSize() { return viewSize; }
    public int getX() { return x; }
    public int getY() { return y; }
    public boolean isUseProportionalSystem() { return useProportionalSystem; }
    public String getText() { return text; }
}
