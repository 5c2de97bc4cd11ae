package com.pririra.launcher;

import android.content.Context;
import android.os.HandlerThread;

import com.pririra.launcher.data.LauncherTemporaryData;
import com.pririra.network.LauncherNetworkInterface;

import app.glue.LauncherHandler;

/**
 * 런처 준비 단계: 설정 다운로드와 PNS 토큰 요청을 시작하고,
 * 그 결과를 LauncherHandler 로 받아 등록을 진행한다.
 */
public class LauncherPririRaPreparation {

    private final Context context;
    private final String launcherID;
    private final LauncherHandler handler;

    public LauncherPririRaPreparation(Context context, String launcherID) {
        this.context = context;
        this.launcherID = launcherID;
        HandlerThread thread = new HandlerThread(LauncherPririRaPreparation.class.getSimpleName());
        thread.start();
        this.handler = new LauncherHandler(this, thread.getLooper());
    }

    public static Context getContext(LauncherPririRaPreparation preparation) {
        return preparation.context;
    }

    public static String getLauncherID(LauncherPririRaPreparation preparation) {
        return preparation.launcherID;
    }

    public static LauncherHandler getHandler(LauncherPririRaPreparation preparation) {
        return preparation.handler;
    }

    // 설정 파일을 받은 뒤 4000 메시지로 LauncherPririRaCore 를 시작한다.
    public void startConfigDownload(String url) {
        new LauncherConfigDownload(context, url, handler, false).start();
    }

    public void startPushTokenDownload() {
        PushTokenThread pushTokenThread = PushTokenThread.getInstance();
        pushTokenThread.init(context, launcherID, handler);
        if (pushTokenThread.getState() == Thread.State.NEW) {
            pushTokenThread.start();
        } else {
            new Thread(pushTokenThread).start();
        }
    }

    // 받은 PNS 토큰으로 등록(REGISTRATION)을 요청한다.
    public static void registerToken(LauncherPririRaPreparation preparation, String launcherID, String pnsToken) {
        LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
        tempData.init(preparation.context);
        tempData.setTempPNSToken(pnsToken);
        if (launcherID != null && !launcherID.isEmpty()) {
            tempData.setTempLauncherID(launcherID);
        }
        tempData.saveData();

        LauncherNetworkInterface networkInterface = LauncherNetworkInterface.getInstance();
        networkInterface.init2(preparation.context, LauncherServiceType.REGISTRATION);
        networkInterface.run();
    }
}
