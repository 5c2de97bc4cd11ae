/*
 * Runnable that works only when WVClient has an active WebView and the stored url is not blank. It
 * then loads one of two decoded URLs, chosen by whether url equals a decoded value; url itself is
 * only compared and never loaded.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVClient;
import com.pririra.util.StringUtils;

public class WebViewUrlTask implements Runnable {
    public final String url;

    public WebViewUrlTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        WebView webView;
        if ((webView = WVClient.getActiveView()) != null && !StringUtils.isBlank(url)) {
            if (url.equals(StringDecoder.decode(""))) {
                webView.loadUrl(StringDecoder.decode(""));
                return;
            }
            webView.loadUrl(StringDecoder.decode(""));
        }
    }
}
