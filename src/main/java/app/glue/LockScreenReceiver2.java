/*
 * Broadcast receiver bound to an IPELockServiceActivity. On one decoded action it launches VLView.
 * For any non-null intent it then unregisters the activity's receivers and finishes the activity.
 */
package app.glue;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.callquest.infopush.IPELockServiceActivity;
import com.pririra.service.callquest.visualLink.VLView;
import com.pririra.util.DebugLog;

/**
 * LockScreen receiver
 */
public class LockScreenReceiver2 extends BroadcastReceiver {
    public final IPELockServiceActivity activity;

	private LockScreenReceiver2(IPELockServiceActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        
        if (action.equals(StringDecoder.decode(""))) {
            Intent newintent = new Intent(context, VLView.class);
            // NEW_TASK is required because a receiver's context is not an activity. The other
            // flags clear anything above an existing instance and keep the screen out of recents.
            newintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try
            {
                context.startActivity(newintent);
            }
            catch(ActivityNotFoundException e)
            {
                // A missing VLView activity is only logged, so the activity is still unregistered
                // and finished below.
                DebugLog.printStack(e);
            }
        }
        IPELockServiceActivity.unregisterReceiversOf(activity);
        activity.finish();

    }
    
    /**
     * Only the activity is kept; the UnusedHolder argument is not read before delegating to the
     * private constructor.
     */
    public LockScreenReceiver2(IPELockServiceActivity activity, UnusedHolder unused) {
        this(activity);
    }
}
