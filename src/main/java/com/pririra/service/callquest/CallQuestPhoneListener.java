package com.pririra.service.callquest;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pririra.util.DebugLog;

import app.glue.CallStateCallback;

/**
 * TelephonyCallback 으로 통화 상태 변화를 받아 CallQuestService 의 핸들러에 전달한다.
 */
public class CallQuestPhoneListener {

    private static final CallQuestPhoneListener instance = new CallQuestPhoneListener();

    private Handler handler;
    private TelephonyManager telephonyManager;
    private CallStateCallback callback;

    public static CallQuestPhoneListener getInstance() {
        return instance;
    }

    public static Handler getHandler(CallQuestPhoneListener listener) {
        return listener.handler;
    }

    public void register(Context context, String accountId, Handler handler) {
        this.handler = handler;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || context == null) {
            return;
        }
        telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            return;
        }
        callback = new CallStateCallback(this);
        try {
            telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
        } catch (SecurityException e) {
            DebugLog.printStack(e);
            callback = null;
        }
    }

    public void unregister() {
        if (telephonyManager != null && callback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyManager.unregisterTelephonyCallback(callback);
        }
        callback = null;
        handler = null;
    }
}
