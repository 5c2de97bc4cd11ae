/*
 * Countdown timer that, once its full duration has passed, cancels the notification with ID 4000
 * through the given NotificationManager; its ticks do nothing.
 */
package app.glue;

import android.app.NotificationManager;
import android.os.CountDownTimer;

import com.pririra.util.DebugLog;

public class NotificationCancelTimer2 extends CountDownTimer {

    public final NotificationManager notificationManager;
    public NotificationCancelTimer2(long millisInFuture, long countDownInterval, NotificationManager manager) {
        super(millisInFuture, countDownInterval);
        notificationManager = manager;
    }

    @Override
    public void onTick(long intervalSec) {
    }

    @Override
    public void onFinish() {
        try{
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            // Any exception from cancel, including one from a null manager, is logged and
            // swallowed, so onFinish does not throw.
            notificationManager.cancel(4000);
        }catch(Exception e){
            DebugLog.printStack(e);
        }
    }



}
