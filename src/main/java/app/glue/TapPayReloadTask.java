/*
 * Work for a TapPayHolder's activity. It stops the vibrator, reloads the page for the current
 * transaction ID, and sends NFC feedback that includes the number 8999 as text.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.network.LauncherNfcFeedbackHandler;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.DebugLog;

/**
 * Reloads the tap & pay page and sends NFC feedback.
 */

public class TapPayReloadTask implements Runnable {
    public final TapPayHolder holder;

    public TapPayReloadTask(TapPayHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // stop the vibrator
        TapPayActivity.getVibratorOf(holder.activity).cancel();

        // The vibrator is cancelled before this check, so it stops even when there is no web view
        // to reload and no feedback is sent.
        if (TapPayActivity.getWebViewOf(holder.activity) == null) {
            return;
        }

        DebugLog.debug(StringDecoder.decode(""),
                StringDecoder.decode(""));
        WebView webview = TapPayActivity.getWebViewOf(holder.activity);
        // The transaction ID sits between two decoded pieces to form the reload URL.
        webview.loadUrl(StringDecoder.decode("") +
                TapPayActivity.getTransactionId(holder.activity) +
                StringDecoder.decode(""));

        LauncherNfcFeedbackHandler handler = new LauncherNfcFeedbackHandler(
                TapPayActivity.getContextOf(holder.activity),
                TapPayActivity.getPayloadOf(holder.activity));
        // The sixth field is the number 8999 turned into the string "8999", and the last field is
        // empty.
        handler.setFeedbackData(
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                String.valueOf(8999),
                StringDecoder.decode(""),
                "");
        handler.sendFeedback();
    }
}
