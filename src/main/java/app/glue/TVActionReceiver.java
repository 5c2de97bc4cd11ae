package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.visualars.textview.TVSocketInterface;

/**
 * TVSocketInterface 의 통화 상태 방송 리시버 (SDK 29 이상)
 */
public class TVActionReceiver extends BroadcastReceiver {
    public final TVSocketInterface socketInterface;

    public TVActionReceiver(TVSocketInterface socketInterface) {
        this.socketInterface = socketInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringDecoder.decode("").equals(intent.getAction())) {
            int state = TVSocketInterface.getTelephonyManager(socketInterface).getCallState();
            new TVPhoneStateListener(socketInterface).onCallStateChanged(state, null);
        }
    }
}
