/*
 * Works through its SendPaymentRunnable host's activity: it stops the vibrator, then, if that
 * activity has a WebView, loads a URL made of the merchant key between two decoded parts.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class TapPayUrlRunnable implements Runnable {
    public final SendPaymentRunnable host;

    public TapPayUrlRunnable(SendPaymentRunnable host) {
        this.host = host;
    }

    @Override
    public void run() {
        TapPayStandAloneActivity.getVibrator(host.activity).cancel();

        WebView webView = TapPayStandAloneActivity.getWebView(host.activity);
        if (webView == null) {
            // 웹 뷰 객체가 NULL
            return;
        }

        String url = StringDecoder.decode("") + TapPayStandAloneActivity.getMerchantKey(host.activity) + StringDecoder.decode("");
        TapPayStandAloneActivity.getWebView(host.activity).loadUrl(url);
    }
}
