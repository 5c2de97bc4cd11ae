package com.pririra.service.visualars.textview;

import android.content.Context;

import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.service.visualars.webview.WVDataBuilder;

import org.json.JSONObject;

/**
 * 텍스트 뷰 세션 메시지 (웹 뷰 메시지 + 고객 ID)
 */
public class TVDataBuilder extends WVDataBuilder {

    private final String clientId;

    public TVDataBuilder(Context context, LauncherLocalData local, String mdn, String clientId) {
        super(context, local, mdn);
        this.clientId = clientId;
    }

    @Override
    protected void fill(JSONObject json) throws Exception {
        json.put(TVMessage.KEY_CLIENT_ID, clientId);
    }
}
