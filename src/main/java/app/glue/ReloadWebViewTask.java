/*
 * Runnable that, when the activity in the given holder has a web view, loads a fixed decoded URL
 * into it and writes a debug log line; without a web view it does nothing.
 */
package app.glue;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.DebugLog;

public class ReloadWebViewTask implements Runnable {
    public final TapPayActivityHolder holder;

    public ReloadWebViewTask(TapPayActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // The activity is read from the holder each time the task runs, not when the task is
        // built.
        if (TapPayActivity.getWebViewOf(this.holder.activity) == null)
            return;

        TapPayActivity.getWebViewOf(this.holder.activity).loadUrl(StringDecoder.decode(""));
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
    }
}
