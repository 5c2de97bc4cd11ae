/*
 * Runnable posted to the payment WebView that reports a StaticConfig result to the page. It stops
 * the activity's vibration, then loads a decoded script URL built from the merchant key and the
 * escaped user and device values. It does this only if a WebView is still present.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.network.dto.StaticConfig;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class PaymentResultTask implements Runnable {

    public final SendPaymentRunnable owner;
    public final StaticConfig result;

    public PaymentResultTask(SendPaymentRunnable owner, StaticConfig result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        TapPayStandAloneActivity.getVibrator(owner.activity).cancel();
        WebView webView;
        // Without a WebView, the result is dropped and nothing else happens.
        if ((webView = TapPayStandAloneActivity.getWebView(owner.activity)) == null) return;
        webView.loadUrl(
                StringDecoder.decode("")                                  +
                        TapPayStandAloneActivity.getMerchantKey(owner.activity)  +
                        StringDecoder.decode("")            +
                        escapeJs(result.getUserValue())                 +
                        StringDecoder.decode("")            +
                        escapeJs(result.getDeviceValue())               +
                        StringDecoder.decode("")
        );
    }

    private static String escapeJs(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ' ' || c == '.' || c == ',' || c == '_' || c == '-' || c == ':') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                // Left-pads the hex digits to four; a Java char never exceeds 0xffff, so there are
                // never more than four.
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }
}
