/*
 * Forwards telephony call-state changes to the handler that CallQuestPhoneListener exposes for the
 * bound listener, as empty messages: ringing sends 0, idle sends 1 and off-hook sends 2. Each
 * change is logged with its raw state before it is dispatched. If there is no handler, the event
 * is dropped without error. A state outside the three known ones throws IllegalStateException.
 */
package app.glue;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.pririra.service.callquest.CallQuestPhoneListener;
import com.pririra.util.DebugLog;

public class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final CallQuestPhoneListener listener;

    public CallStateCallback(CallQuestPhoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + state);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                // Each case checks the handler before it looks it up again to send, so a listener
                // with no handler yet is skipped rather than crashing.
                if (CallQuestPhoneListener.getHandler(listener) != null) {
                    CallQuestPhoneListener
                            .getHandler(listener)
                            .sendEmptyMessage(0);
                }
                return;

            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (CallQuestPhoneListener.getHandler(listener) != null) {
                    CallQuestPhoneListener
                            .getHandler(listener)
                            .sendEmptyMessage(2);
                }
                return;

            case TelephonyManager.CALL_STATE_IDLE:
                if (CallQuestPhoneListener.getHandler(listener) != null) {
                    CallQuestPhoneListener
                            .getHandler(listener)
                            .sendEmptyMessage(1);
                }
                return;
        }
        // Reached only for a state that no case matches, because every case returns; the message
        // includes the state value.
        throw new IllegalStateException(StringDecoder.decode("") + state);
    }
}
