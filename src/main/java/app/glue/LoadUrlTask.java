/*
 * Runnable that loads into the shared WVClient web view a URL built from decoded text, the server
 * URL and the given url, and then announces it. On API 33 and later it publishes a TapPayResult
 * through the publisher singleton; on earlier versions it sends a local broadcast.
 */
package app.glue;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pririra.service.tappay.TapPayPublisher;
import com.pririra.service.tappay.data.TapPayResult;
import com.pririra.service.visualars.webview.WVClient;
import com.pririra.util.DebugLog;

public class LoadUrlTask implements Runnable {
    public final String url;

    public LoadUrlTask(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        WebView webView = WVClient.getWebView();
        // Without a web view the task returns before loading or announcing anything.
        if (webView == null)
            return;

        String serverUrl = WVClient.getServerUrl();

        webView.loadUrl(
            StringDecoder.decode("") + serverUrl +
                StringDecoder.decode("") + url +
                StringDecoder.decode(""));

        // API 33 이상에서는 Publisher, 그 미만에서는 LocalBroadcast로 알립니다.
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                TapPayResult result = new TapPayResult();
                result.message = StringDecoder.decode("");

                TapPayPublisher.getInstance().publish(result);

            }else {
                LocalBroadcastManager.getInstance(WVClient.getContext())
                    .sendBroadcast(new Intent(StringDecoder.decode("")));
            }
        } catch (Exception e) {
            // A failure while announcing is only logged; the page load has already been requested
            // at this point.
            DebugLog.printStack(e);
        }
    }
}
