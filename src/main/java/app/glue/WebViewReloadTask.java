/*
 * Runnable that loads a decoded URL into WVClient's active WebView and does nothing when no view
 * is active.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVClient;

public class WebViewReloadTask implements Runnable {

    @Override
    public void run() {
        WebView webView;
        if ((webView = WVClient.getActiveView()) == null) return;
        webView.loadUrl(StringDecoder.decode(""));
    }
}
