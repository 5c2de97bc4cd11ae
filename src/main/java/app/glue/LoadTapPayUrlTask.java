/*
 * Runnable that stops the activity's vibration if a vibrator is present. Then, when the activity
 * has a web view, it loads a URL built from decoded text, the activity's transaction ID and the
 * given url.
 */
package app.glue;

import com.pririra.service.tappay.view.TapPayActivity;

// TapPay URL을 로드하는 Task 입니다.
public class LoadTapPayUrlTask implements Runnable {
    public final String url;
    public final TapPayActivity activity;

    public LoadTapPayUrlTask(TapPayActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (TapPayActivity.getVibratorOf(this.activity) != null)
            TapPayActivity.getVibratorOf(this.activity).cancel();

        // With no web view the vibration is still cancelled, but nothing is loaded.
        if (TapPayActivity.getWebViewOf(this.activity) == null)
            return;

        TapPayActivity.getWebViewOf(this.activity).loadUrl(
            StringDecoder.decode("") + TapPayActivity.getTransactionId(this.activity) +
                StringDecoder.decode("") + url +
                StringDecoder.decode(""));
    }
}
