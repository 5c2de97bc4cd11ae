/*
 * Configures the controller's WebView and wires it to the ad bridge. It enables JavaScript, DOM
 * storage and media playback without a user gesture, turns off zoom and scrollbars, then builds a
 * JsBridge whose callbacks go to an AdSessionHolder. That bridge is exposed to page script as
 * "BridgeCall", and the chrome and web-view clients are installed. AdSessionHolder and
 * AdWebViewClient both keep this task to reach the controller and adView. Any exception during
 * setup is logged and reported as a 499 failure.
 */
package com.fenravan.sdk.webbridge;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenravan.sdk.core.ErrorLogger;
import com.mmc.man.view.AdManView;

public final class WebViewSetupTask implements Runnable {

    public final AdWebController controller;

    public final AdManView adView;

    public final String adId;

    public WebViewSetupTask(AdWebController controller, AdManView adView, String adId) {
        this.controller = controller;
        this.adView = adView;
        this.adId = adId;
    }

    @Override
    public final void run() {
        try {
            int sdk = Build.VERSION.SDK_INT;

            // Remote WebView debugging is turned on only when the host app is built as debuggable.
            if ((controller.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            controller.webView.getSettings().setJavaScriptEnabled(true);
            controller.webView.setVerticalScrollbarOverlay(true);
            controller.webView.setVerticalScrollBarEnabled(false);
            controller.webView.setHorizontalScrollBarEnabled(false);
            controller.webView.getSettings().setGeolocationEnabled(true);
            controller.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            controller.webView.getSettings().setLoadsImagesAutomatically(true);
            controller.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            // -1 is WebSettings.LOAD_DEFAULT.
            controller.webView.getSettings().setCacheMode(-1);

            // These three settings are applied only below API 26.
            if (sdk < 26) {
                controller.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                controller.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                controller.webView.getSettings().setEnableSmoothTransition(true);
            }

            controller.webView.getSettings().setTextZoom(100);
            controller.webView.getSettings().setLoadWithOverviewMode(true);
            controller.webView.getSettings().setUseWideViewPort(true);
            controller.webView.getSettings().setSupportZoom(false);
            controller.webView.getSettings().setBuiltInZoomControls(false);
            controller.webView.getSettings().setDomStorageEnabled(true);
            controller.webView.getSettings().setDatabaseEnabled(true);
            controller.webView.setScrollbarFadingEnabled(true);
            controller.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            controller.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

            JsBridge bridge = new JsBridge(
                    controller.context, controller.mainHandler,
                    controller.adData, adView, controller.webView,
                    new AdSessionHolder(this));
            // Assigned before AdWebViewClient is installed, because onPageFinished skips the
            // adStart call while controller.bridge is null.
            controller.bridge = bridge;
            controller.bridge.adId = adId;
            // AdWebViewClient.onReceivedSslError removes the interface by this same name.
            controller.webView.addJavascriptInterface(controller.bridge, "BridgeCall");
            controller.webView.setWebChromeClient(new AdChromeClient());
            controller.webView.setWebViewClient(new AdWebViewClient(this));
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("setting mainHandler.post "));
            controller.notifyFail(adView, controller.adData, "error", "499", Log.getStackTraceString(e));
        }
    }
}
