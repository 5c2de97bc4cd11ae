/*
 * Broadcast receiver that acts on one decoded action. It reads the current call state from the
 * listener's TelephonyManager and posts the same message codes as CallStateCallback: 0 for
 * ringing, 2 for off-hook and 1 for idle. Other actions and unknown states are ignored.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pririra.service.callquest.CallQuestPhoneStateListener;

public class CallStateReceiver extends BroadcastReceiver {
    public final CallQuestPhoneStateListener listener;

    public CallStateReceiver(CallQuestPhoneStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the decoded constant, not on action, means a broadcast with a null
        // action is ignored instead of throwing.
        if ((StringDecoder.decode("")).equals(action)) {
            TelephonyManager manager = CallQuestPhoneStateListener.getTelephonyManager(listener);
            // The state is read from the manager at receive time, not taken from the intent's
            // extras.
            switch (manager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    CallQuestPhoneStateListener.getHandler(listener)
                            .sendEmptyMessage(0);
                    return;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CallQuestPhoneStateListener.getHandler(listener)
                            .sendEmptyMessage(2);
                    return;

                case TelephonyManager.CALL_STATE_IDLE:
                    CallQuestPhoneStateListener.getHandler(listener)
                            .sendEmptyMessage(1);
            }
        }
    }
}
