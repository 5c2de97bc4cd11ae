package com.pririra.service.visualars.webview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pririra.util.DebugLog;

import app.glue.ServiceStopListener;
import app.glue.StringDecoder;
import app.glue.WebViewManagerHolder;

/**
 * 통화 중 웹 뷰 서비스. 인텐트를 WVIntentParser 로 읽어 WVClientManager 를 시작한다.
 */
public class WVService extends Service {

    // 서비스 종류 (LauncherPririRa.startService 가 인텐트의 종류 값과 비교)
    public static final String SERVICE_TYPE = StringDecoder.decode("");

    private WVClientManager manager = null;

    public static WVClientManager getSession(WVService service) {
        return service.manager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WVIntentParser parser = new WVIntentParser(intent);
        DebugLog.debug(StringDecoder.decode(""), parser.parseIntent());
        manager = WebViewManagerHolder.getWebViewManager();
        manager.close();
        manager.start(this, parser.getPayload(), new ServiceStopListener(this));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (manager != null) {
            manager.close();
        }
        super.onDestroy();
    }
}
