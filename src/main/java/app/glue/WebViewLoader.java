/*
 * Loads one of two decoded pages into WVClient's shared WebView, chosen by whether url equals a
 * decoded key. Nothing loads when there is no WebView or url is blank.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVClient;
import com.pririra.util.StringUtils;

/**
 *  Background task that loads a page into the WVClient WebView depending on the given key
 */
public class WebViewLoader implements Runnable {
    /**
     * Serves only as a key to pick the page; this value is never loaded itself.
     */
    public final String url;

    public WebViewLoader(String url){
        this.url = url;       
    }
    @Override
    public void run(){
        WebView webview = WVClient.getWebView();

        if (webview == null || StringUtils.isBlank(url)) {
            return;
        }

        boolean isSetting = false;
        if (url.equals(StringDecoder.decode(""))) {
        	isSetting = true;
        }
        if (isSetting) {
            webview.loadUrl(StringDecoder.decode(""));
        }
        else {
            webview.loadUrl(StringDecoder.decode(""));
        }

    }
}
