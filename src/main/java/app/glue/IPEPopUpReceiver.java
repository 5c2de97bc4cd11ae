/*
 * Broadcast receiver held by a pop-up activity; on any broadcast it unregisters the pop-up's
 * stored receiver and finishes the pop-up.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pririra.service.callquest.infopush.IPEServicePopUp;
import com.pririra.util.DebugLog;

public class IPEPopUpReceiver extends BroadcastReceiver {
    public static final String receiverAction = StringDecoder.decode("");
    public final IPEServicePopUp popUp;

    /**
     * The second argument is not stored.
     */
    public IPEPopUpReceiver(IPEServicePopUp popUp, Object unused) {
        this.popUp = popUp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.debug(StringDecoder.decode("") , StringDecoder.decode(""));
        // The visual link is launched only for the matching action on API 26 or later; any other
        // broadcast still closes the pop-up below.
        if (action.equals(StringDecoder.decode("")) && Build.VERSION.SDK_INT >= 26) {
            IPEServicePopUp.launchVisualLink(this.popUp);
        }
        this.popUp.unregisterReceiver(IPEServicePopUp.getReceiver(this.popUp));
        this.popUp.finish();
    }
}
