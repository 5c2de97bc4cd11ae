package com.pririra.launcher;

import android.content.Context;

import com.pririra.launcher.data.LauncherTemporaryData;

/**
 * 설정을 받은 뒤 런처 등록 흐름(PNS 토큰 요청 → 등록/ACK)을 시작한다.
 */
public class LauncherPririRaCore extends Thread {

    private final Context context;

    public LauncherPririRaCore(Context context) {
        this.context = context;
        setUncaughtExceptionHandler(LauncherPririRaPreparation.STOP_THREAD_ONLY);
    }

    @Override
    public void run() {
        if (context == null) {
            return;
        }
        LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
        tempData.init(context);
        new LauncherPririRaPreparation(context, tempData.getTempLauncherID()).startPushTokenDownload();
    }
}
