/*
 * Phone state listener that, after the default handling, passes each call state change to
 * TapPayStandAloneActivity.dispatchStateChange for the activity it holds; the phone number is not
 * forwarded.
 */
package app.glue;

import android.telephony.PhoneStateListener;

import com.pririra.service.tappay.view.TapPayStandAloneActivity;

public class PhoneStateListenerImpl extends PhoneStateListener {
    public final TapPayStandAloneActivity activity;

    public PhoneStateListenerImpl(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        TapPayStandAloneActivity.dispatchStateChange(this.activity,state);
    }
}
