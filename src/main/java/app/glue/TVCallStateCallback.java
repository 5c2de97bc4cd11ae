package app.glue;

import android.telephony.TelephonyCallback;

import com.pririra.service.visualars.textview.TVSocketInterface;

/**
 * TVSocketInterface 의 통화 상태 콜백 (SDK 31 이상)
 */
public class TVCallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
    public final TVSocketInterface socketInterface;

    public TVCallStateCallback(TVSocketInterface socketInterface) {
        this.socketInterface = socketInterface;
    }

    @Override
    public void onCallStateChanged(int state) {
        new TVPhoneStateListener(socketInterface).onCallStateChanged(state, null);
    }
}
