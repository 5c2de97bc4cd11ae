package com.pririra.service.tappay;

import android.os.Handler;
import android.os.Message;

import com.pririra.service.visualars.webview.WVClient;

/**
 * TapPay 화면이 떠 있는 동안 웹 뷰 오버레이의 새 결제 요청을 막는다.
 * 다시 열리면 미뤄 둔 요청(PendingWebCall)을 보낸다.
 */
public class WebViewGate {

    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void disable() {
        enabled = false;
    }

    public static void enable() {
        enabled = true;
        PendingWebCall.flush();
    }

    // 결제를 마칠 페이지면(finishFlag) 웹 뷰 창을 내린다.
    public static void updateWebView(boolean isNotComplete, boolean finishFlag) {
        Handler handler = WVClient.getHandler();
        if (handler != null && finishFlag) {
            handler.sendMessage(Message.obtain(handler, 3, null));
        }
    }
}
