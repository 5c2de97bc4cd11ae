package com.fenravan.sdk.webbridge;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iab.omid.library.cjnet.adsession.media.InteractionType;
import com.iab.omid.library.cjnet.adsession.media.MediaEvents;
import com.fenravan.sdk.core.CommonUtils;
import com.fenravan.sdk.core.MraidBridge;
import com.mmc.common.a_2;
import com.mmc.man.view.AdManView;

public final class AdWebViewClient extends WebViewClient {

    public final WebViewSetupTask setupTask;

    public AdWebViewClient(WebViewSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    /**
     * Posted by onPageStarted. While ready is true, the page either has not reached 100% or is
     * offline, so a 408 "devicerenderingtimeout" failure is sent. In both branches the pending
     * callback is removed and cleared afterwards.
     */
    public final void handleTimeout(AdManView adView) {
        a_2.d("timeout check");
        if (setupTask.controller.ready) {
            a_2.d("timeout");
            setupTask.controller.notifyFail(adView, setupTask.controller.adData,
                    "devicerenderingtimeout", "408", "");
        } else {
            a_2.d("don't timeout");
        }
        if (setupTask.controller.pendingTask != null) {
            setupTask.controller.workHandler.removeCallbacks(setupTask.controller.pendingTask);
            setupTask.controller.pendingTask = null;
        }
    }

    @Override
    public final void onLoadResource(WebView webviewObj, String url) {
        super.onLoadResource(webviewObj, url);
        // Progress is logged only when a_2.a is set.
        if (a_2.a) {
            a_2.d("# RESOURCE URL : " + url);
            a_2.d("\n");
            webviewObj.getProgress();
            a_2.d("\n");
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webviewObj, final String webviewURL) {
        a_2.d("WEBVIEW_URL  :   " + webviewURL);
        try {
            if (webviewURL.startsWith("mraid://")) {
                MraidBridge mraidBridge = setupTask.controller.mraidBridge;
                if (mraidBridge != null) {
                    mraidBridge.handleUrl(webviewURL);
                }
            } else if (!webviewURL.contains("opt_bridge")) {
                if (setupTask.controller.omSession != null) {
                    a_2.d(setupTask.controller.omSession.tag + "  adUserInterface");
                    MediaEvents mediaEvents = setupTask.controller.omSession.mediaEvents;
                    if (mediaEvents != null) {
                        mediaEvents.adUserInteraction(InteractionType.CLICK);
                    }
                }
                final AdManView adView = setupTask.adView;
                setupTask.controller.mainHandler.post(() -> {
                    a_2.d("shouldOverrideUrlLoadingurl : AD_CLICK");
                    a_2.e("C_WEBVIEW");
                    AdWebController.handleEvent(setupTask.controller, adView,
                            setupTask.controller.adData, "adclick", "", "");
                });
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                        CommonUtils.openLink(
                                setupTask.controller.context, webviewURL), 300L);
            } else {
                // Logo click
                a_2.e("LOGO_CLICK");
                CommonUtils.openLink(setupTask.controller.context, webviewURL);
            }
        } catch (Exception e) {
            a_2.d("shouldOverrideUrlLoadingurl  :  Exception : " + Log.getStackTraceString(e));
        }
        // Returns true for every URL, including ones that threw above, so the WebView itself never
        // navigates to a clicked link.
        return true;
    }

    @Override
    public final void onPageStarted(WebView webviewObj, String url, Bitmap favicon) {
        a_2.d("onPageStarted");
        if (setupTask.controller.workHandler != null) {
            final AdManView adView = setupTask.adView;
            // Stored on the controller so that handleTimeout can remove it from workHandler and
            // clear it.
            setupTask.controller.pendingTask = () -> handleTimeout(adView);
            setupTask.controller.ready = true;
            // postDelayed takes milliseconds. If a response set defaultTimeout to 5000, the check
            // fires 5 s after the page starts.
            setupTask.controller.workHandler.postDelayed(
                    setupTask.controller.pendingTask, AdWebController.defaultTimeout);
        }
        super.onPageStarted(webviewObj, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView webviewObj, String url) {
        a_2.d("onPageFinished");
        if (setupTask.controller.webView != null) {
            // When the device is offline, ready is forced true so the pending timeout will report
            // 408. When online with progress under 100, ready keeps its value.
            if (CommonUtils.isOnline(setupTask.controller.context)) {
                a_2.d("# " + setupTask.controller.webView.getProgress() + "( % )");
                if (setupTask.controller.webView.getProgress() >= 100) {
                    setupTask.controller.ready = false;
                }
            } else {
                setupTask.controller.ready = true;
            }
        }
        // adStart is sent only after ready has been cleared and when bridge, mainHandler, webView
        // and requestJson are all present. The request JSON is passed as its single string
        // argument.
        if (!setupTask.controller.ready && setupTask.controller.bridge != null
                && setupTask.controller.mainHandler != null
                && setupTask.controller.webView != null
                && setupTask.controller.requestJson != null) {
            a_2.d("SCRIPT_DATA : " + setupTask.controller.requestJson.toString());
            setupTask.controller.bridge.javascriptCall(
                    setupTask.controller.mainHandler,
                    setupTask.controller.webView,
                    "adStart",
                    new String[]{setupTask.controller.requestJson.toString()});
        }
        super.onPageFinished(webviewObj, url);
    }

    @Override
    public final void onReceivedError(WebView webviewObj, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webviewObj, errorCode, description, failingUrl);
        a_2.d("Error loading in webview -- " + errorCode + " -- " + description);
        // The WebView error code becomes the reported code string, so -2 becomes "-2".
        String s = String.valueOf(errorCode);
        if (setupTask.controller.eventHandler == null) {
            a_2.d("MZWebview : eventHandler is null");
        } else if (setupTask.controller.adListener == null) {
            a_2.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
        } else {
            new Thread(new AdErrorReporter(setupTask.controller, setupTask.adView,
                    setupTask.controller.adData, s, description, failingUrl)).start();
        }
    }

    @Override
    public final void onReceivedSslError(WebView webviewObj, SslErrorHandler handler, SslError error) {
        // The base implementation cancels the load. The "BridgeCall" interface added in
        // WebViewSetupTask is then removed, so the page can no longer reach the bridge.
        super.onReceivedSslError(webviewObj, handler, error);
        setupTask.controller.webView.removeJavascriptInterface("BridgeCall");
        String errorMsg;
        switch (error.getPrimaryError()) {
            // Codes 0 to 3 match SslError's NOTYETVALID, EXPIRED, IDMISMATCH and UNTRUSTED
            // constants. Any other code, such as 4 or 5, is reported as SSL_ERROR.
            case 0: errorMsg = "SSL_NOTYETVALID"; break;
            case 1: errorMsg = "SSL_EXPIRED"; break;
            case 2: errorMsg = "SSL_IDMISMATCH"; break;
            case 3: errorMsg = "SSL_UNTRUSTED"; break;
            default: errorMsg = "SSL_ERROR"; break;
        }
        // The WebView is passed as the failure target here, whereas the other failure paths in
        // this class pass setupTask.adView.
        setupTask.controller.notifyFail(webviewObj, setupTask.controller.adData,
                "error", "500", errorMsg);
    }
}
