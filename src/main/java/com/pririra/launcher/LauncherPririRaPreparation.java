package com.pririra.launcher;

import android.content.Context;
import android.os.HandlerThread;

import com.pririra.launcher.data.LauncherTemporaryData;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.util.DebugLog;

import app.glue.LauncherHandler;

/**
 * 런처 준비 단계: 설정 다운로드와 PNS 토큰 요청을 시작하고,
 * 그 결과를 LauncherHandler 로 받아 등록을 진행한다.
 */
public class LauncherPririRaPreparation {

    // SDK 저장 데이터의 키가 모두 숨겨진 문자열("")이라 한 키에 다른 종류의 값이 겹치면 읽기가
    // ClassCastException 으로 끝난다: SDK 가 띄운 스레드만 끝나고 앱 프로세스는 계속 돈다.
    static final Thread.UncaughtExceptionHandler STOP_THREAD_ONLY = (t, e) -> DebugLog.error(t.getName(), String.valueOf(e));

    private final Context context;
    private final String launcherID;
    private final LauncherHandler handler;

    public LauncherPririRaPreparation(Context context, String launcherID) {
        this.context = context;
        this.launcherID = launcherID;
        HandlerThread thread = new HandlerThread(LauncherPririRaPreparation.class.getSimpleName());
        thread.setUncaughtExceptionHandler(STOP_THREAD_ONLY);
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
        LauncherConfigDownload download = new LauncherConfigDownload(context, url, handler, false);
        download.setUncaughtExceptionHandler(STOP_THREAD_ONLY);
        download.start();
    }

    public void startPushTokenDownload() {
        PushTokenThread pushTokenThread = PushTokenThread.getInstance();
        pushTokenThread.init(context, launcherID, handler);
        Thread thread = pushTokenThread.getState() == Thread.State.NEW ? pushTokenThread : new Thread(pushTokenThread);
        thread.setUncaughtExceptionHandler(STOP_THREAD_ONLY);
        thread.start();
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
