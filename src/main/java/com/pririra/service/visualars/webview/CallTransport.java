package com.pririra.service.visualars.webview;

import android.content.Context;

import com.pririra.service.visualars.textview.TVMessage;

/**
 * 웹 뷰 세션으로 받은 메시지 한 건 (텍스트 뷰 메시지와 같은 본문)
 */
public class CallTransport extends TVMessage {

    public CallTransport(Context context, String body, boolean text) {
        super(context, body, null);
    }
}
