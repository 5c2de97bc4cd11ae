/*
 * Delayed notification cleanup for VDLService_10. After millisInFuture it cancels notification
 * 6000 if the service is running and notification 1000 otherwise, and it ignores ticks.
 */
package app.glue;

import android.app.NotificationManager;
import android.os.CountDownTimer;

import com.pririra.service.callquest.visualLink.VDLService_10;
import com.pririra.util.DebugLog;

/**
 * CountDownTimer that cancels notification on finishing
 */

public class NotificationCancelTimer extends CountDownTimer {
	public final VDLService_10 service;
	public final NotificationManager manager;
	
    public NotificationCancelTimer(VDLService_10 service, long millisInFuture, long countDownInterval,
    	NotificationManager manager) {
        super(millisInFuture, countDownInterval);
        this.service = service;
        this.manager = manager;
        
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // do nothing
    }

    @Override
    public void onFinish()
    {                    
        try {              
                // Running state is checked when the timer finishes, not when it starts. A service
                // that stops during the countdown therefore gets notification 1000 cancelled.
                if (VDLService_10.isRunning(service)) {
                DebugLog.debug(StringDecoder.decode(""),
                    StringDecoder.decode(""));
                    
                manager.cancel(6000);
                }
                else {
                    DebugLog.debug(StringDecoder.decode(""),
                    StringDecoder.decode(""));
                            
                    manager.cancel(1000);
                }
        }
        catch(Exception ex){
                // Any exception from the running check or from cancel is caught here and logged
                // instead of leaving the timer callback.
                DebugLog.printStack(ex);
        }
    }    
}
