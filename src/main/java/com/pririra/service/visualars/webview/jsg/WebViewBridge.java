/*
 * Exposes native actions to JavaScript running in a WebView. Each @JavascriptInterface method
 * either passes its arguments straight to static WVClient or PendingWebCall calls, or builds a
 * Message for the Handler returned by WVClient.getHandler(). The Handler-based methods share one
 * pattern: log, fetch the handler, and do nothing if it is null, so a call made before a handler
 * exists has no effect and raises no error. Layout changes travel as a fresh WVConfigParser
 * wrapped in a PayloadHolder, tagged with a numeric what code that the handling side interprets.
 * Android runs these methods on a WebView background thread, not the main thread.
 */
package com.pririra.service.visualars.webview.jsg;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import app.glue.StringDecoder;
import com.pririra.service.tappay.PendingWebCall;
import com.pririra.service.visualars.webview.PayloadHolder;
import com.pririra.service.visualars.webview.WVClient;
import com.pririra.service.visualars.webview.WVConfigParser;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

public class WebViewBridge {

    /**
     * Held only to build the WVConfigParser instances sent with view-layout messages.
     */
    private Context context;

    public WebViewBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void startTTS(String textToSynthsisString) {
        WVClient.startTTS(textToSynthsisString);
    }

    @JavascriptInterface
    public void stopTTS() {
        WVClient.stopTTS();
    }

    @JavascriptInterface
    public void finishNFC(String result, String message) {
        WVClient.finishNFC(result, message);
    }

    @JavascriptInterface
    public void startNFC(boolean isNotComplete, boolean finishFlag, String merchantCode, String reqTradeNo, String launchActivity) {
        // Unlike the other NFC calls, this one goes through PendingWebCall.queueOrSend rather than
        // WVClient, and passes all five arguments unchanged.
        PendingWebCall.queueOrSend(isNotComplete, finishFlag, merchantCode, reqTradeNo, launchActivity);
    }

    @JavascriptInterface
    public void cancelNFC(String isNotComplete) {
        WVClient.cancelNFC(isNotComplete);
    }

    @JavascriptInterface
    public void checkNFC(String isAliveCallback) {
        WVClient.checkNFC(isAliveCallback);
    }

    @JavascriptInterface
    public void setCaptureOn() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        // The handler is fetched on every call rather than cached, so a handler installed or
        // cleared later is picked up, and a null handler drops the request.
        Handler handler = WVClient.getHandler();
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 1004, null));
        }
    }

    @JavascriptInterface
    public void setCaptureOff() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        Handler handler = WVClient.getHandler();
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 1005, null));
        }
    }

    @JavascriptInterface
    public void showView(String positionParam) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        Handler handler = WVClient.getHandler();
        if (handler != null) {
            // A new parser is built for each call and only the position is set on it; every other
            // setting keeps whatever the constructor produced.
            WVConfigParser wVSettings = new WVConfigParser(this.context, null, true);
            wVSettings.setPosition(positionParam);
            PayloadHolder payloadHolder = new PayloadHolder();
            payloadHolder.setData(wVSettings);
            handler.sendMessage(Message.obtain(handler, 4, payloadHolder));
        }
    }

    @JavascriptInterface
    public void hideView() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        Handler handler = WVClient.getHandler();
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, 5, null));
        }
    }

    @JavascriptInterface
    public void adjustViewSize(String wvSetting) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + wvSetting);
        Handler handler = WVClient.getHandler();
        if (handler != null) {
            WVConfigParser wVSettings = new WVConfigParser(this.context, null, true);
            // The raw wvSetting string goes to setViewSize as received, and the same string is
            // also appended to the debug line above.
            wVSettings.setViewSize(wvSetting);
            PayloadHolder payloadHolder = new PayloadHolder();
            payloadHolder.setData(wVSettings);
            handler.sendMessage(Message.obtain(handler, 1006, payloadHolder));
        }
    }

    @JavascriptInterface
    public void disableView() {
        WVClient.disableView();
    }

    @JavascriptInterface
    public void adjustView(int x, int y, String useProportionalSystem) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + x + StringDecoder.decode("") + y + StringDecoder.decode("") + useProportionalSystem + StringDecoder.decode(""));
        Handler handler = WVClient.getHandler();
        if (handler != null) {
            WVConfigParser wVSettings = new WVConfigParser(this.context, null, true);
            wVSettings.setX(x);
            wVSettings.setY(y);
            // Boolean.parseBoolean gives true only for "true" in any letter case, and false for
            // null or any other text.
            wVSettings.setUseProportionalSystem(Boolean.parseBoolean(useProportionalSystem));
            PayloadHolder payloadHolder = new PayloadHolder();
            payloadHolder.setData(wVSettings);
            handler.sendMessage(Message.obtain(handler, 1007, payloadHolder));
        }
    }

    @JavascriptInterface
    public void executeBrowser(String schemeString, String closeWVAfterExecution) {
        // A null or whitespace-only scheme is ignored without calling WVClient.
        if (!StringUtils.isBlank(schemeString)) {
            WVClient.executeBrowser(schemeString, Boolean.parseBoolean(closeWVAfterExecution));
        }
    }

    @JavascriptInterface
    public void executeApplication(String applicationNames, String packageName, String schemeString, String closeWVAfterExecution) {
        // Blank applicationNames skips everything, including the sendExecuteResult call.
        if (!StringUtils.isBlank(applicationNames)) {
            // The launch outcome becomes the string "true" or "false" and is reported back before
            // any decision to close.
            String str = Boolean.toString(WVClient.executeApplication(applicationNames, packageName, schemeString));
            WVClient.sendExecuteResult(str);
            // The view is disabled only when the caller asked for it and the launch reported
            // success, so a failed launch leaves the view open.
            if (!StringUtils.isBlank(closeWVAfterExecution) && Boolean.parseBoolean(closeWVAfterExecution) && Boolean.parseBoolean(str)) {
                WVClient.disableView();
            }
        }
    }

    @JavascriptInterface
    public boolean isSupportCropWebVoice() {
        // Returns true regardless of device state.
        return true;
    }

    @JavascriptInterface
    public void isSupportWVWebViewCheckStatus() {
        WVClient.checkWebViewStatus();
    }

    @JavascriptInterface
    public void isVisibleWVWebView() {
        WVClient.checkWebViewVisible();
    }
}
