/*
 * Receiver bound to an IPELockServiceActivity. On any broadcast it unregisters the activity's
 * receivers and finishes the activity. For one decoded action, it first shows the visual link.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.callquest.infopush.IPELockServiceActivity;

public class LockScreenReceiver extends BroadcastReceiver {
    public final IPELockServiceActivity activity;

    private LockScreenReceiver(IPELockServiceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(StringDecoder.decode(""))) {
            IPELockServiceActivity.showVisualLinkOf(activity);
        }
        // This runs for every action, not only the matched one, so the first broadcast received
        // tears down the activity.
        IPELockServiceActivity.unregisterReceiversOf(activity);
        activity.finish();
    }

    /**
     * The marker argument is ignored; this constructor only exposes the private one to outside
     * code.
     */
    public LockScreenReceiver(IPELockServiceActivity activity, AccessMarker marker) {
        this(activity);
    }

}
