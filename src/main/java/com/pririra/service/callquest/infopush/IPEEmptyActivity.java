package com.pririra.service.callquest.infopush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.util.DebugLog;

import app.glue.InfoPushReceiver;

/**
 * 화면이 잠긴 채 통화 중일 때 띄우는 빈 화면.
 * 잠금이 풀리면(USER_PRESENT) InfoPushReceiver 가 비주얼 링크를 연다.
 */
public class IPEEmptyActivity extends Activity {

    private CallQuestPayloadData payloadData;
    private CallQuestServiceData serviceData;
    private long timestamp;
    private InfoPushReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object[] extras = readExtras(getIntent());
        serviceData = (CallQuestServiceData) extras[0];
        payloadData = (CallQuestPayloadData) extras[1];
        timestamp = (Long) extras[2];
        if (serviceData == null) {
            finish();
            return;
        }
        receiver = new InfoPushReceiver(this);
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT), Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        releaseReceiver();
        super.onDestroy();
    }

    private void releaseReceiver() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
            receiver = null;
        }
    }

    // 서비스 데이터, 페이로드, 시작 시각을 extra 의 값 종류로 찾는다 (Bundle 로 감싼 경우 포함).
    static Object[] readExtras(Intent intent) {
        Object[] result = new Object[]{null, null, 0L};
        Bundle extras = intent == null ? null : intent.getExtras();
        collect(extras, result);
        return result;
    }

    private static void collect(Bundle bundle, Object[] result) {
        if (bundle == null) {
            return;
        }
        bundle.setClassLoader(CallQuestServiceData.class.getClassLoader());
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof CallQuestServiceData) {
                result[0] = value;
            } else if (value instanceof CallQuestPayloadData) {
                result[1] = value;
            } else if (value instanceof Long) {
                result[2] = value;
            } else if (value instanceof Bundle) {
                collect((Bundle) value, result);
            }
        }
    }

    public static CallQuestPayloadData getPayloadData(IPEEmptyActivity activity) {
        return activity.payloadData;
    }

    public static CallQuestServiceData getServiceData(IPEEmptyActivity activity) {
        return activity.serviceData;
    }

    public static long getTimestamp(IPEEmptyActivity activity) {
        return activity.timestamp;
    }

    public static boolean isCallEnded(IPEEmptyActivity activity) {
        TelephonyManager telephonyManager = activity.getSystemService(TelephonyManager.class);
        return telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    public static void releaseReceiverOf(IPEEmptyActivity activity) {
        activity.releaseReceiver();
    }
}
