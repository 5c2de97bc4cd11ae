package com.fenvano.lemp.fcm;

import android.content.Context;

import com.velsavio.ldcc.wave.wave.PushRegistrar;

/**
 * FCM 푸시 등록 (this app's package). The FCM token reaches the device store through
 * WaveService.onNewToken, so registration with the push server is the wave SDK's
 * PushRegistrar.register, whose state LomeoPushPlugin reads afterwards.
 */
public class FcmRegistrar {

    private static FcmRegistrar instance;

    public static synchronized FcmRegistrar getInstance() {
        if (instance == null) {
            instance = new FcmRegistrar();
        }
        return instance;
    }

    /**
     * @return PushRegistrar.register's status (1 / 2 registered, 0 failed)
     */
    public int register(String serverUrl, String[] apkVersion, String agentId, String custNo, int mode, Context context) {
        return PushRegistrar.getInstance().register(serverUrl, apkVersion, agentId, custNo, mode, context);
    }
}
