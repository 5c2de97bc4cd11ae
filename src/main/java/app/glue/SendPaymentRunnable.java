/*
 * Public-key callback for a payment request that holds an encrypted payload byte array. When the
 * response arrives, it picks what to post to the activity's WebView. It posts a PaymentRunnable
 * with the decrypted payload when the user value matches a decoded constant, and a
 * PaymentResultTask when config and message exist but the user value does not match. It posts a
 * TapPayUrlRunnable when either config or message is null. On every path, cancel included, the
 * payload bytes are overwritten with spaces (0x20) before anything is posted.
 */
package app.glue;

import com.pririra.network.FeedbackRequest;
import com.pririra.network.dto.StaticConfig;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;
import com.pririra.util.DebugLog;

import java.util.Arrays;

public class SendPaymentRunnable implements FeedbackRequest.PublicKeyCallback {

    public final TapPayStandAloneActivity activity;
    public final byte[] data;
    public final String sessionKey;
    public final String sessionToken;

    public SendPaymentRunnable(TapPayStandAloneActivity activity,
                               byte[] data,
                               String sessionKey,
                               String sessionToken) {
        this.activity = activity;
        this.data = data;
        this.sessionKey = sessionKey;
        this.sessionToken = sessionToken;
    }

    @Override
    public void onCanceled() {
        DebugLog.info(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
        // Cancel only clears the payload; nothing is posted to the WebView.
        Arrays.fill(data, (byte) 0x20);
    }

    @Override
    public void onConnectionPublicKeyResult(StaticConfig config, String message) {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + message);
        if (config != null && message != null) {
            if (StringDecoder.decode("").equals(config.getUserValue())) {
                String decrypted =
                        TapPayStandAloneActivity.decryptPayload(
                                activity,
                                data,
                                config.getTokenValue()
                        );
                // The payload is overwritten right after decryption, so this object cannot decrypt
                // it a second time.
                Arrays.fill(data, (byte) 0x20);
                // If the WebView is gone, the result is dropped and nothing is logged.
                if (TapPayStandAloneActivity.getWebView(activity) != null) {
                    TapPayStandAloneActivity.getWebView(activity)
                            .post(new PaymentRunnable(this, decrypted, config));
                }
                return;
            }
            Arrays.fill(data, (byte) 0x20);
            if (TapPayStandAloneActivity.getWebView(activity) != null) {
                TapPayStandAloneActivity.getWebView(activity)
                        .post(new PaymentResultTask(this, config));
            }
            return;
        }
        Arrays.fill(data, (byte) 0x20);
        if (TapPayStandAloneActivity.getWebView(activity) != null) {
            TapPayStandAloneActivity.getWebView(activity).post(new TapPayUrlRunnable(this));
        }
    }
}
