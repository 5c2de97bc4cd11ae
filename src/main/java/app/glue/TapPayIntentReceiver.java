/*
 * Receives broadcasts for the payment activity and, for one matching action, reads an int status
 * extra and posts it to the activity.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.DebugLog;

public class TapPayIntentReceiver extends BroadcastReceiver {
    public final TapPayActivity activity;

    public TapPayIntentReceiver(TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(StringDecoder.decode(""))) {
            // A missing extra yields the default 1.
            int status = intent.getIntExtra(StringDecoder.decode(""), 1);
            DebugLog.debug( StringDecoder.decode(""),  StringDecoder.decode("") + status);
            TapPayActivity.postStatus(this.activity, status);
        }
    }
}
