package com.pririra.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.pririra.launcher.data.LauncherAgreementData;
import com.pririra.launcher.data.LauncherLocalData;
import com.pririra.launcher.data.LauncherTemporaryData;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.service.callquest.CallQuestIntentParser;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.CallQuestPayloadHolder;
import com.pririra.service.callquest.infopush.IPPService;
import com.pririra.service.visualars.textview.TVService;
import com.pririra.service.visualars.webview.WVIntentParser;
import com.pririra.service.visualars.webview.WVService;
import com.pririra.util.DebugLog;
import com.pririra.util.MarkerInterface;
import com.pririra.util.StringUtils;

import app.glue.LauncherHolder2;

/**
 * 런처 SDK 본체 (싱글톤, LauncherLinker 가 호출)
 * init 은 컨텍스트와 리스너만 보관하고, 네트워크와 저장 데이터 작업은
 * initPririRaSDK / setServiceAgreement / requestDeleteUser / startService 에서 시작한다.
 */
public class LauncherPririRa {

    private Context context = null;
    private LauncherListener listener = null;
    private LauncherServiceListener serviceListener = null;
    private MarkerInterface debugListener = null;
    private boolean launcherRegistration = false;

    public static LauncherPririRa getInstance() {
        return LauncherHolder2.get();
    }

    public void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }

    public void init(Context context, LauncherListener listener) {
        init(context);
        this.listener = listener;
    }

    // 볼리넨 서버(설정 서버) 주소와 런처 ID 를 보관하고 설정 다운로드부터 등록 흐름을 시작한다.
    public void initPririRaSDK(String bsHost, String launcherID) {
        if (context == null || StringUtils.isEmpty(bsHost)) {
            return;
        }
        LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
        tempData.init(context);
        tempData.setTempBoinenServer(bsHost);
        tempData.setTempLauncherID(launcherID);
        tempData.saveData();

        new LauncherPririRaPreparation(context, launcherID).startConfigDownload(bsHost);
    }

    public void setPririRaBoinenServer(String bsHost) {
        if (context == null) {
            return;
        }
        LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
        tempData.init(context);
        tempData.setTempBoinenServer(bsHost);
        tempData.saveData();
    }

    public void runPririRaService(Intent intent) {
        startService(intent);
    }

    // 푸시 인텐트의 종류가 웹 뷰 / 텍스트 뷰면 그 서비스(WVService / TVService)를,
    // 아니면 페이로드를 보관하고 InfoPush 서비스(IPPService)를 시작한다.
    public boolean startService(Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        String type = intent.getStringExtra(WVIntentParser.KEY_TYPE);
        if (WVService.SERVICE_TYPE.equalsIgnoreCase(type) || TVService.SERVICE_TYPE.equalsIgnoreCase(type)) {
            Class<?> service = WVService.SERVICE_TYPE.equalsIgnoreCase(type) ? WVService.class : TVService.class;
            return context.startService(new Intent(intent).setClass(context, service)) != null;
        }
        CallQuestIntentParser parser = new CallQuestIntentParser(context, intent);
        String result = parser.process();
        DebugLog.debug(LauncherPririRa.class.getSimpleName(), result);
        CallQuestPayloadData payloadData = parser.getPayload();
        if (payloadData == null) {
            return false;
        }
        CallQuestPayloadHolder.getInstance().setPayloadData(payloadData);

        Intent serviceIntent = new Intent(context, IPPService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
            return false;
        }
        return true;
    }

    public void requestDeleteUser() {
        requestDeleteUser(null);
    }

    // 저장된 MDN 으로 탈퇴(DELETE)를 요청한다. termsCheck 가 있으면 탈퇴 후 다시 등록한다.
    public void requestDeleteUser(String termsCheck) {
        if (context == null) {
            return;
        }
        LauncherLocalData localData = LauncherLocalData.getInstance();
        localData.init(context);
        LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
        tempData.init(context);
        tempData.setTempDeleteMdn(localData.getMdn());
        tempData.saveData();

        runNetwork(StringUtils.isEmpty(termsCheck) ? LauncherServiceType.DELETE_ONLY : LauncherServiceType.DELETE);
    }

    public boolean isCloudMessageForPririRaService(Intent intent) {
        if (intent == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        return extras != null && extras.containsKey(CallQuestIntentParser.KEY_TYPE_ONE);
    }

    public void setDebugListener(MarkerInterface debugListener) {
        this.debugListener = debugListener;
    }

    public MarkerInterface getDebugListener() {
        return debugListener;
    }

    public void setProductionCapture(boolean isCapture) {
        if (context == null) {
            return;
        }
        LauncherLocalData localData = LauncherLocalData.getInstance();
        localData.init(context);
        localData.setProductionCapture(isCapture);
        localData.saveData();
    }

    public void setServiceListener(LauncherServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    public LauncherServiceListener getServiceListener() {
        return serviceListener;
    }

    // 서비스 이용 동의를 저장하고 서버에 동의 상태(SVCAGREE)를 보낸다.
    public void setServiceAgreement(String customerName, String launcherID, boolean agree) {
        if (context == null) {
            return;
        }
        LauncherAgreementData agreementData = LauncherAgreementData.getInstance();
        agreementData.init(context);
        agreementData.setCustomerName(customerName);
        agreementData.setLauncherID(launcherID);
        agreementData.setAgreeState(agree);
        agreementData.setChangedDate();
        agreementData.saveData();

        runNetwork(LauncherServiceType.SVCAGREE);
    }

    public boolean existLauncherRegistration() {
        return launcherRegistration;
    }

    public void setLauncherRegistration(boolean launcherRegistration) {
        this.launcherRegistration = launcherRegistration;
    }

    // FCC 등록 인텐트로 받은 토큰을 등록 흐름(1000)에 넘긴다.
    public void requestFCCRegistration(String token) {
        if (context == null || StringUtils.isEmpty(token)) {
            return;
        }
        LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
        tempData.init(context);
        LauncherPririRaPreparation preparation = new LauncherPririRaPreparation(context, tempData.getTempLauncherID());
        LauncherPririRaPreparation.getHandler(preparation).obtainMessage(1000, token).sendToTarget();
    }

    public void sendResult(int resultCode, String message) {
        if (listener != null) {
            listener.recvLauncherResult(resultCode, message);
        }
    }

    private void runNetwork(final LauncherServiceType serviceType) {
        final Context ctx = context;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LauncherNetworkInterface networkInterface = LauncherNetworkInterface.getInstance();
                networkInterface.init2(ctx, serviceType);
                networkInterface.run();
            }
        });
        thread.setUncaughtExceptionHandler(LauncherPririRaPreparation.STOP_THREAD_ONLY);
        thread.start();
    }
}
