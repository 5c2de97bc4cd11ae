/*
 * Handles a broadcast carrying a parceled WaveMessage under the wavedata extra and shows it
 * according to stored settings. When the stored allowed flag equals WaveState.STATE_OPENED,
 * messages of push type "0" are dropped. Otherwise the saved app state chooses a dialog, a system
 * notification, both, or nothing.
 */
package com.velsavio.ldcc.wave.downstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velsavio.ldcc.wave.util.DeviceInfoManager;
import com.velsavio.ldcc.wave.wave.NotificationHelper;
import com.velsavio.ldcc.wave.wave.PushRegistrar;
import com.velsavio.ldcc.wave.wave.WaveMessage;
import com.velsavio.ldcc.wave.wave.WaveState;

/**
 * Default implementation for a WaveMessage Receiver.
 */

public class WaveDefaultMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DeviceInfoManager waveInfoManager = DeviceInfoManager.getInstance(context.getApplicationContext());
        int isAllowed = waveInfoManager.getHelper().getAllowed();

        Log.d("DefaultMessageReceiver", "waveMessage : isAllow =  " + ((isAllowed == 1) ? "Allow" : "Disable"));

        WaveMessage waveMessage = intent.getParcelableExtra("wavedata");

        if (isAllowed == WaveState.STATE_OPENED) {
            String waveType = waveMessage.getEntity().getPushType();
            Log.d("DefaultMessageReceiver", "waveMessage : waveType = " + waveType);
            // The null test comes first so that equals is never called on null. Any type other
            // than "0", null included, goes on to display.
            if (waveType != null && waveType.equals("0")) {
                Log.d("DefaultMessageReceiver", "waveMessage : message is dropped");
                return;
            }
        }

        // 저장된 상태 값에 따라 표시 방식을 결정
        PushRegistrar pushRegistrar = PushRegistrar.getInstance();
        int appState = pushRegistrar.getSavedState(context);
        // State 2 shows only the dialog, 3 only the notification, and 4 both in that order. Any
        // other value, such as 0 or 1, shows nothing and the message is ignored.
        switch (appState) {
            case 2:
                NotificationHelper.showWaveDialog(context, waveMessage.getEntity());
                break;
            case 3:
                NotificationHelper.sendNotification(context, waveMessage.getEntity());
                break;
            case 4:
                NotificationHelper.showWaveDialog(context, waveMessage.getEntity());
                NotificationHelper.sendNotification(context, waveMessage.getEntity());
                break;
            default:
                break;
        }
    }
}
