/*
 * Shows one of two short toasts, depending on which of two decoded actions arrives; any other
 * action shows nothing. The action lookup is inside the try, so any exception from matching or
 * showing, including one from a null action, is logged instead of escaping onReceive.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pririra.util.DebugLog;

// -------------------------------------------------------------------------------------
// C L A S S
// -------------------------------------------------------------------------------------

public class ToastReceiver extends BroadcastReceiver {

    // -------------------------------------------------------------------------------------
    // M E M B E R
    // -------------------------------------------------------------------------------------

    /**
     * 외부 클래스 참조 변수
     */
    public final ShareFileTask owner;

    public ToastReceiver(ShareFileTask owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (intent.getAction().equals(StringDecoder.decode(""))) {
                Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals(StringDecoder.decode(""))) {
                Toast.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }
}
