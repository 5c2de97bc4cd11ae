package com.pririra.service.visualars.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.pririra.service.visualars.socket.MultiSocketConnection;
import com.pririra.util.DebugLog;
import com.pririra.util.DeviceUtils;
import com.pririra.util.ExecutorManager;
import com.pririra.util.FeedbackSender;

import app.glue.CallStateReceiver2;
import app.glue.StringDecoder;

/**
 * WebView 소켓 인터페이스 (TVSocketInterface 의 웹 뷰 판)
 * 통화 상태를 보며 소켓 세션을 열고, 서버 메시지를 웹 뷰 오버레이로 넘긴다.
 * 2: UPDATE → 창 갱신(4), 4: ACTIVATE → 창 표시(2), 5: SEND_STATUS → 상태 응답, 3: 종료
 */
public class WVSocketInterface implements MultiSocketConnection.SocketListener {

    // 서비스 종류 (MultiSocketConnection 이 비교하는 웹 뷰 값)
    public static final String SERVICE_TYPE = StringDecoder.decode("");

    private final Context context;
    private final WVPayloadData payload;
    private final WVClientCallback callback;
    private TelephonyManager telephonyManager;
    private BroadcastReceiver callStateReceiver;
    private MultiSocketConnection socketConnection = null;

    public WVSocketInterface(Context context, WVPayloadData payload, WVClientCallback callback) {
        this.context = context;
        this.payload = payload;
        this.callback = callback;

        telephonyManager = DeviceUtils.getTelephonyManagerForNumber(context, payload.getMdn());
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        callStateReceiver = new CallStateReceiver2(this);
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(callStateReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static TelephonyManager getTelephonyManagerOf(WVSocketInterface w) {
        return w.telephonyManager;
    }

    public static void handleCallIdle(WVSocketInterface w) {
        w.stopSession();
        w.callback.onFinishService();
    }

    public static void handleCallRinging(WVSocketInterface w) {
        w.stopSession();
    }

    // 통화 중일 때만 세션을 연다.
    public void connect() {
        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
            FeedbackSender.sendWebViewFeedbackTo(context, StringDecoder.decode(""), StringDecoder.decode(""), payload);
            callback.onFinishService();
            return;
        }
        socketConnection = new MultiSocketConnection();
        socketConnection.connect(this, context, payload, SERVICE_TYPE);
    }

    public void stopSession() {
        if (socketConnection != null) {
            socketConnection.closeForRetry();
            socketConnection.cancel();
            socketConnection = null;
        }
        if (callStateReceiver != null) {
            try {
                context.unregisterReceiver(callStateReceiver);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
            callStateReceiver = null;
        }
        ExecutorManager e = ExecutorManager.getInstance();
        if (e.getExecutor() != null) {
            e.shutdown();
        }
    }

    @Override
    public void socketSendMsg(int msgtype, String errorMsg, Object arg) {
        Handler handler = WVClient.getHandler();
        switch (msgtype) {
            case 2:
            case 4:
                if (handler == null) {
                    return;
                }
                PayloadHolder holder = new PayloadHolder();
                if (arg instanceof WVRequest) {
                    holder.setData(new WVConfigParser(context, ((WVRequest) arg).getMessage().getBody(), false));
                }
                handler.sendMessage(Message.obtain(handler, msgtype == 2 ? 4 : 2, holder));
                break;
            case 5:
                WVClient.checkWebViewStatus();
                break;
            case 3:
                if (errorMsg != null) {
                    callback.onAlertMessage(errorMsg);
                }
                callback.onFinishService();
                break;
        }
    }

    @Override
    public void socketDisconnectTelephony() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    @Override
    public void socketDisconnect() {
        stopSession();
    }
}
