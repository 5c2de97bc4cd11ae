package com.pririra.service.visualars.webview;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.pririra.util.DebugLog;

import app.glue.WVClientManagerCallback;
import app.glue.WebViewActionReceiver;

/**
 * 웹 뷰 서비스 한 건: 오버레이(WVClient)와 소켓 세션(WVSocketInterface)을 만들고 끝낸다.
 * 2000: 알림 문구
 */
public class WVClientManager {

    private Context context = null;
    private WVClient client = null;
    private WVSocketInterface socketInterface = null;
    private ServiceStopListener stopListener = null;
    private WebViewActionReceiver actionReceiver = null;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2000 && context != null && msg.obj != null) {
                Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
            }
        }
    };

    public void start(Context ctx, WVPayloadData payload, ServiceStopListener listener) {
        context = ctx;
        stopListener = listener;
        WVClientCallback callback = new WVClientManagerCallback(this);
        client = new WVClient(ctx, payload, callback);
        actionReceiver = new WebViewActionReceiver(new WVListenerHolder(client));
        ctx.registerReceiver(actionReceiver, new IntentFilter(actionReceiver.actionFilter), Context.RECEIVER_NOT_EXPORTED);
        WVClient.showKeypadView(null);
        socketInterface = new WVSocketInterface(ctx, payload, callback);
        socketInterface.connect();
    }

    // 세션과 오버레이를 정리한다.
    public void close() {
        if (socketInterface != null) {
            WVSocketInterface s = socketInterface;
            socketInterface = null;
            s.stopSession();
        }
        if (actionReceiver != null) {
            try {
                context.unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
            actionReceiver = null;
        }
        if (client != null) {
            client.terminate();
            client = null;
        }
    }

    public static void destroy(WVClientManager manager) {
        ServiceStopListener listener = manager.stopListener;
        manager.stopListener = null;
        if (listener != null) {
            listener.onStopService();
        } else {
            manager.close();
        }
    }

    public static WVClient getClient(WVClientManager manager) {
        return manager.client;
    }

    public static Handler getHandler(WVClientManager manager) {
        return manager.handler;
    }
}
