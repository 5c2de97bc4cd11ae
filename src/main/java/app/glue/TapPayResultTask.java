/*
 * Shows a transaction result for a TapPayHolder's activity. It loads a URL built from the merchant
 * code, the given url, the result's session value and the holder's count, sends an NFC feedback
 * record, and finally marks the activity's NFC as busy. Nothing runs if the activity has no web
 * view.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.network.LauncherNfcFeedbackHandler;
import com.pririra.network.dto.StaticConfig;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.DebugLog;

/**
 * Background task that loads the tap & pay result page, sends NFC feedback
 * and marks NFC as busy.
 */
public class TapPayResultTask implements Runnable {
    public final TapPayHolder holder;
    public final String url;
    public final StaticConfig result;

    public TapPayResultTask(TapPayHolder holder, String url, StaticConfig result) {
        this.holder = holder;
        this.url = url;
        this.result = result;
    }

    @Override
    public void run() {
        // call transaction result page on web
        WebView webview = TapPayActivity.getWebViewOf(holder.activity);
        // Returning here also skips the feedback and leaves the busy flag unchanged.
        if (webview == null) {
            return;
        }
        DebugLog.debug(StringDecoder.decode(""),
                StringDecoder.decode("") + holder.message);
        WebView view = TapPayActivity.getWebViewOf(holder.activity);
        // Each value is appended as text between decoded pieces, so a holder count of 3 appears as
        // 3.
        view.loadUrl(StringDecoder.decode("") +
                TapPayActivity.getMerchantCode(holder.activity) +
                StringDecoder.decode("") +
                url +
                StringDecoder.decode("") +
                result.getSessionValue() +
                StringDecoder.decode("") +
                holder.count +
                StringDecoder.decode(""));


        LauncherNfcFeedbackHandler handler = new LauncherNfcFeedbackHandler(
                TapPayActivity.getContextOf(holder.activity), TapPayActivity.getPayloadOf(holder.activity));
        handler.setFeedbackData(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                "",
                "");
        handler.sendFeedback();

        DebugLog.debug(StringDecoder.decode(""),
                StringDecoder.decode("") + holder.count);

        // NFC is marked busy only after the page load has been requested and the feedback sent.
        TapPayActivity.setNfcBusy(holder.activity, true);
    }
}
