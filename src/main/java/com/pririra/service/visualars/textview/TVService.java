package com.pririra.service.visualars.textview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pririra.service.visualars.webview.WVIntentParser;
import com.pririra.util.DebugLog;

import app.glue.StringDecoder;
import app.glue.TVClientHolder;
import app.glue.TVServiceStopListener;

/**
 * 통화 중 텍스트 뷰 서비스. 인텐트의 페이로드로 TVClientManager 를 시작한다.
 */
public class TVService extends Service {

    // 서비스 종류 (LauncherPririRa.startService 가 인텐트의 종류 값과 비교)
    public static final String SERVICE_TYPE = StringDecoder.decode("");

    private TVClientManager manager = null;

    public static TVClientManager getEmptyView(TVService service) {
        return service.manager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TVPayloadData payload = intent == null ? null
                : (TVPayloadData) intent.getParcelableExtra(WVIntentParser.KEY_DATA);
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + payload);
        if (payload == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        manager = TVClientHolder.getClient();
        manager.start(this, payload, new TVServiceStopListener(this));
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (manager != null) {
            manager.release();
        }
        super.onDestroy();
    }
}
