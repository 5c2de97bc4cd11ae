/*
 * Broadcast receiver that, for intents with one decoded action, reads a command string extra and
 * calls refresh or stop on the listener held by a WVListenerHolder. Nothing happens when the
 * command is missing, when it matches neither string, or when the holder has no listener.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.visualars.webview.WVListenerHolder;

public class WebViewActionReceiver extends BroadcastReceiver {
    public final String actionFilter = StringDecoder.decode("");
    public final String extraKey = StringDecoder.decode("");
    public final String stopCommand = StringDecoder.decode("");
    public final String refreshCommand = StringDecoder.decode("");
    public final WVListenerHolder listener;

    public WebViewActionReceiver(WVListenerHolder listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(StringDecoder.decode(""))) {
            String command = intent.getStringExtra(StringDecoder.decode(""));

            // The listener is looked up from the holder at each call, so it reflects whichever
            // listener the holder has at that moment.
            if (command != null && WVListenerHolder.getListener(this.listener) != null) {
                if (command.equals(StringDecoder.decode(""))) {
                    WVListenerHolder.getListener(listener).refresh();
                } else if (command.equals(StringDecoder.decode(""))) {
                    WVListenerHolder.getListener(listener).stop();
                }
            }
        }
    }
}
