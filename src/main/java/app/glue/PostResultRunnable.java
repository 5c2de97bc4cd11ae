/*
 * Runnable posted to the payment WebView that returns a plain message to the page. It stops the
 * activity's vibration when a vibrator exists. It then loads a decoded script URL made from the
 * merchant key and the escaped message, using the same escaping rule as PaymentResultTask.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class PostResultRunnable implements Runnable {
    public final TapPayStandAloneActivity activity;
    public final String message;

    public PostResultRunnable(TapPayStandAloneActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // The vibrator may be absent, so it is checked before cancel is called.
        if (TapPayStandAloneActivity.getVibrator(activity) != null) {
            TapPayStandAloneActivity.getVibrator(activity).cancel();
        }
        WebView webView;
        if ((webView = TapPayStandAloneActivity.getWebView(activity)) == null) return;
        // The message is escaped so that a quote or backslash in it cannot end the script string
        // early; a null message is sent as the text null.
        webView.loadUrl(StringDecoder.decode("") +
                TapPayStandAloneActivity.getMerchantKey(activity) +
                StringDecoder.decode("") +
                escapeJs(this.message) +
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
                for (int p = hex.length(); p < 4; p++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        return sb.toString();
    }

}
