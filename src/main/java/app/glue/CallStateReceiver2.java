/*
 * Reacts to one broadcast action by reading the call state from the TelephonyManager held by a
 * WVSocketInterface. It forwards the idle and ringing states to that interface's static handlers
 * and only logs the off-hook state.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pririra.service.visualars.webview.WVSocketInterface;
import com.pririra.util.DebugLog;

/**
 * BroadcastReceiver to handle call state changes for WVSocketInterface
 */
public class CallStateReceiver2 extends BroadcastReceiver
{
    public final WVSocketInterface socketInterface;

	public CallStateReceiver2(WVSocketInterface socketInterface) {
        super();
        this.socketInterface = socketInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Putting the constant first makes a null action compare false instead of throwing, and
        // any other action is ignored.
        if (StringDecoder.decode("").equals(action)) {
        	// The state is read from the TelephonyManager at receive time and not from the intent
        	// extras, so it is the phone's current call state.
        	int status = WVSocketInterface.getTelephonyManagerOf(socketInterface).getCallState();
        	switch(status) {
	        	case TelephonyManager.CALL_STATE_IDLE:
    	    		DebugLog.debug(StringDecoder.decode(""),
        	    		StringDecoder.decode(""));
                    
            		WVSocketInterface.handleCallIdle(socketInterface);
            		break;
            	case TelephonyManager.CALL_STATE_RINGING:
            		DebugLog.debug(StringDecoder.decode(""),
            			StringDecoder.decode(""));
            		WVSocketInterface.handleCallRinging(socketInterface);
            		break;
            	case TelephonyManager.CALL_STATE_OFFHOOK:
            		DebugLog.debug(StringDecoder.decode(""),
            			StringDecoder.decode(""));
            		break;
            }
        }
    }  
}
