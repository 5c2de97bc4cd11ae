package com.pririra.service.callquest.infopush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.pririra.launcher.LauncherConstants;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.service.callquest.visualLink.VlViewLauncher;
import com.pririra.util.DebugLog;

import app.glue.AccessMarker;
import app.glue.LockScreenReceiver;

/**
 * 잠금 화면 위에 뜨는 빈 화면. 잠금이 풀리면(USER_PRESENT) 비주얼 링크를 연다.
 */
public class IPELockServiceActivity extends Activity {

    private CallQuestPayloadData payloadData;
    private CallQuestServiceData serviceData;
    private LockScreenReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }
        Object[] extras = IPEEmptyActivity.readExtras(getIntent());
        serviceData = (CallQuestServiceData) extras[0];
        payloadData = (CallQuestPayloadData) extras[1];
        if (serviceData == null) {
            finish();
            return;
        }
        receiver = new LockScreenReceiver(this, new AccessMarker());
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_PRESENT), Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        unregisterReceivers();
        super.onDestroy();
    }

    private void unregisterReceivers() {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
            receiver = null;
        }
    }

    // 서비스 분류에 따라 앱 링크 또는 웹 링크를 연다 (IPEServicePopUp 과 같은 분기).
    private void showVisualLink() {
        TelephonyManager telephonyManager = getSystemService(TelephonyManager.class);
        boolean callEnded = telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        VlViewLauncher launcher = new VlViewLauncher(this, payloadData, serviceData.getRemark());
        String serviceClass = serviceData.getPhoneNumber();
        if (LauncherConstants.CALLQUEST_SERVICE_CLASS_VDL.equalsIgnoreCase(serviceClass)) {
            launcher.openVlFull(serviceData.getDisplayName(), serviceData.getImagePath(), serviceData.getMessage(),
                serviceData.getSubject(), callEnded, serviceData.getRetryCount());
        } else {
            launcher.openVlBrief(serviceData.getVlBriefData(), callEnded, serviceData.getRetryCount());
        }
    }

    public static void showVisualLinkOf(IPELockServiceActivity activity) {
        activity.showVisualLink();
    }

    public static void unregisterReceiversOf(IPELockServiceActivity activity) {
        activity.unregisterReceivers();
    }
}
