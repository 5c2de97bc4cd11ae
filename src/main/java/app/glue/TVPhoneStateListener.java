package app.glue;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pririra.service.visualars.textview.TVSocketInterface;

/**
 * TVSocketInterface 의 통화 상태 리스너 (SDK 29 미만)
 * 통화 중이면 종료 대기, 통화가 끝나면 세션을 끝낸다.
 */
public class TVPhoneStateListener extends PhoneStateListener {
    public final TVSocketInterface socketInterface;

    public TVPhoneStateListener(TVSocketInterface socketInterface) {
        this.socketInterface = socketInterface;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
                TVSocketInterface.accessSetStopPending(socketInterface);
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                TVSocketInterface.accessStopPendingCall(socketInterface);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                TVSocketInterface.accessRequestStop(socketInterface);
                break;
        }
    }
}
