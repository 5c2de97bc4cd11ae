package com.pririra.network;

import android.content.Context;

import com.pririra.network.dto.CallNotifyRequest;
import com.pririra.util.DebugLog;
import com.pririra.service.visualars.webview.WVPayloadData;

/**
 * TapPay(NFC 결제) 진행 피드백. 값 8개를 받아 웹 뷰 피드백으로 보낸다.
 * (피드백 코드, 세션, 동작, 분류, 태그, 결과 코드, 설명, 호출 ID)
 */
public class LauncherNfcFeedbackHandler {

    private final Context context;
    private final Object payload;
    private CallNotifyRequest request = null;

    public LauncherNfcFeedbackHandler(Context context, Object payload) {
        this.context = context;
        this.payload = payload;
    }

    public void setData(String feedbackCode, String sessionId, String action, String category,
                        String tag, String resultCode, String extra, String callId) {
        request = new CallNotifyRequest(context, feedbackCode, sessionId);
        request.setAction(action);
        request.setCategory(category);
        request.setTag(tag);
        request.setResultCode(resultCode);
        request.setExtra(extra);
        request.setCallId(callId);
    }

    public void setFeedbackData(String feedbackCode, String sessionId, String action, String category,
                                String tag, String resultCode, String extra, String callId) {
        setData(feedbackCode, sessionId, action, category, tag, resultCode, extra, callId);
    }

    public void send(String feedbackCode, String sessionId, String action, String category,
                     String tag, String resultCode, String extra, String callId) {
        setData(feedbackCode, sessionId, action, category, tag, resultCode, extra, callId);
    }

    public void send() {
        if (context == null || request == null) {
            return;
        }
        // 피드백은 결제 흐름을 멈추지 않는다 (SDK 설정 저장소를 읽지 못해도).
        try {
            new LauncherFeedbackHandler(context, request).sendWebViewFeedback(
                    payload instanceof WVPayloadData ? (WVPayloadData) payload : null);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }

    public void sendFeedback() {
        send();
    }

    public void flush() {
        send();
    }
}
