/*
 * Runnable that loads one fixed URL into the shared client WebView and does nothing when no
 * WebView exists yet.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVClient;

public class WebViewUrlLoader implements Runnable {
    @Override
    public void run() {
        WebView webView = WVClient.getWebView();
        if (webView == null) {
            return;
        }
        webView.loadUrl(StringDecoder.decode(""));
    }
}
