/*
 * Closes the stand-alone payment activity on any broadcast it receives; the intent's action and
 * extras are not checked.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class TapPayStandAloneFinishReceiver extends BroadcastReceiver {
    public final TapPayStandAloneActivity activity;

    public TapPayStandAloneFinishReceiver(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.finish();
    }
}
