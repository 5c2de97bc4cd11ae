/*
 * Receiver that relays a popup command to the IPEServicePopUp listener. For one decoded action, it
 * reads a string extra and calls onFinish or onDismiss when the extra matches one of two decoded
 * values. A missing extra, a missing listener or any other value does nothing.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.callquest.infopush.IPEServicePopUp;

public class PopUpReceiver extends BroadcastReceiver {
    public final IPEServicePopUp popup;
    public final String actionOne = StringDecoder.decode("");
    public final String actionTwo = StringDecoder.decode("");
    public final String extraKey = StringDecoder.decode("");
    public final String extraValue = StringDecoder.decode("");

    public PopUpReceiver(IPEServicePopUp popup) {
        this.popup = popup;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(StringDecoder.decode(""))) {
            String message = intent.getStringExtra(StringDecoder.decode(""));
            // Both null checks come first, so neither equals nor the listener calls can throw on a
            // missing extra or listener.
            if (message != null && IPEServicePopUp.getListener(popup) != null) {
                // The finish value is tested before the dismiss value, so at most one callback
                // runs per broadcast.
                if (message.equals(StringDecoder.decode(""))) {
                    IPEServicePopUp.getListener(popup).onFinish();
                } else if (message.equals(StringDecoder.decode(""))) {
                    IPEServicePopUp.getListener(popup).onDismiss();
                }
            }
        }
    }
}
