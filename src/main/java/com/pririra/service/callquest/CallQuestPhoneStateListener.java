package com.pririra.service.callquest;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.pririra.util.DebugLog;

import app.glue.CallStateReceiver;

/**
 * 전화 상태 방송(PHONE_STATE)을 받아 CallQuestService 의 핸들러에 전달한다.
 */
public class CallQuestPhoneStateListener {

    private static final CallQuestPhoneStateListener instance = new CallQuestPhoneStateListener();

    private Context context;
    private TelephonyManager telephonyManager;
    private Handler handler;
    private CallStateReceiver receiver;

    public static CallQuestPhoneStateListener getInstance() {
        return instance;
    }

    public static TelephonyManager getTelephonyManager(CallQuestPhoneStateListener listener) {
        return listener.telephonyManager;
    }

    public static Handler getHandler(CallQuestPhoneStateListener listener) {
        return listener.handler;
    }

    public void register(Context context, TelephonyManager telephonyManager, Handler handler) {
        unregister();
        this.context = context.getApplicationContext();
        this.telephonyManager = telephonyManager;
        this.handler = handler;
        receiver = new CallStateReceiver(this);
        this.context.registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED),
            Context.RECEIVER_EXPORTED);
    }

    public void unregister() {
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
        }
        receiver = null;
    }
}
