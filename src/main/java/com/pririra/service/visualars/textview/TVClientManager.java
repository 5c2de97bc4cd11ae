package com.pririra.service.visualars.textview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pririra.service.visualars.webview.ServiceStopListener;
import android.widget.Toast;

import com.pririra.util.DebugLog;

import app.glue.StringDecoder;
import app.glue.TVClientMessageHandler;
import app.glue.TVClientThread;
import app.glue.TextViewEventListener;

/**
 * 텍스트 뷰 서비스 한 건: 루팅 확인 후(TVClientThread) 오버레이(TVClient)를 띄우고
 * 소켓 세션(TVSocketInterface)을 시작한다. 1000: 시작, 2000: 알림 문구
 */
public class TVClientManager {

    private Context context = null;
    private TVPayloadData payload = null;
    private ServiceStopListener stopListener = null;
    private TVSocketInterface socketInterface = null;
    private boolean rooted = false;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    startSession();
                    break;
                case 2000:
                    if (context != null && msg.obj != null) {
                        Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    public void start(Context ctx, TVPayloadData data, ServiceStopListener listener) {
        context = ctx;
        payload = data;
        stopListener = listener;
        new TVClientThread(this).start();
    }

    private void startSession() {
        if (context == null || payload == null) {
            return;
        }
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + rooted);
        Handler messageHandler = new TVClientMessageHandler();
        TVClient.show(context, messageHandler);
        socketInterface = new TVSocketInterface(context, payload, messageHandler, new TextViewEventListener(this));
        socketInterface.connect();
    }

    // 세션과 오버레이를 정리한다.
    public void release() {
        if (socketInterface != null) {
            TVSocketInterface s = socketInterface;
            socketInterface = null;
            s.stopSession();
        }
        TVClient.reset();
        context = null;
        payload = null;
    }

    public static Handler getHandler(TVClientManager manager) {
        return manager.handler;
    }

    public static void setRooted(TVClientManager manager, boolean rooted) {
        manager.rooted = rooted;
    }

    public static void stop(TVClientManager manager) {
        ServiceStopListener listener = manager.stopListener;
        manager.stopListener = null;
        if (listener != null) {
            listener.onStopService();
        } else {
            manager.release();
        }
    }
}
