package com.pririra.service.tappay;

import android.os.Handler;
import android.os.Looper;

import com.pririra.util.DebugLog;

import java.nio.charset.StandardCharsets;

import app.glue.StringDecoder;
import app.glue.TapPayLaunchRunnable;

/**
 * 페이지의 startNFC 요청: 게이트가 열려 있으면 TapPay 화면을 띄우고, 닫혀 있으면 마지막 요청을 미뤄 둔다.
 */
public class PendingWebCall {

    private static TapPayLaunchRunnable pending = null;

    public static void queueOrSend(boolean isNotComplete, boolean finishFlag, String merchantCode, String reqTradeNo, String launchActivity) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + launchActivity);
        byte[] trade = reqTradeNo == null ? new byte[0] : reqTradeNo.getBytes(StandardCharsets.UTF_8);
        TapPayLaunchRunnable launch = new TapPayLaunchRunnable(merchantCode, trade, isNotComplete, finishFlag);
        synchronized (PendingWebCall.class) {
            if (!WebViewGate.isEnabled()) {
                pending = launch;
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(launch);
    }

    static void flush() {
        TapPayLaunchRunnable launch;
        synchronized (PendingWebCall.class) {
            launch = pending;
            pending = null;
        }
        if (launch != null) {
            new Handler(Looper.getMainLooper()).post(launch);
        }
    }
}
