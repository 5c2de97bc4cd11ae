package com.pririra.service.visualars.textview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pririra.service.visualars.socket.MultiSocketConnection;
import com.pririra.util.DebugLog;
import com.pririra.util.DeviceUtils;
import com.pririra.util.ExecutorManager;
import com.pririra.util.FeedbackSender;

import app.glue.StringDecoder;
import app.glue.TVCallStateCallback;
import app.glue.TVPhoneStateListener;
import app.glue.TVSocketCallback;
import app.glue.TVActionReceiver;

import org.json.JSONObject;

/**
 * TextView 소켓 인터페이스
 * TextView 서비스 세션을 생성하여 텍스트 데이터 처리
 */
public class TVSocketInterface
{
    private static final String TAG = StringDecoder.decode("");

    // ======== 기본 필드 ========
    private TVEventListener listener = null;
    private final Handler eventHandler;  // 메시지 핸들러
    private String callerNumber = null;  // 발신자 번호
    private String callerName = null;     // 발신자 이름
    private boolean stopPending;
    private final Context context;
    private final String sessionKey;
    private TelephonyManager telephonyManager;
    private TVCallStateCallback telephonyCallback = null;
    public PhoneStateListener phoneStateListener;
    private final TVPayloadData payload;
    private MultiSocketConnection socketConnection = null;
    public BroadcastReceiver actionReceiver;
    /**
     * 생성자
     * @param context 컨텍스트
     * @param payload 페이로드 데이터
     * @param eventHandler 이벤트 핸들러
     * @param listener 이벤트 리스너
     */
    public TVSocketInterface(Context context, TVPayloadData payload, Handler eventHandler, TVEventListener listener)
    {
        this.phoneStateListener = new TVPhoneStateListener(this);
        this.actionReceiver = new TVActionReceiver(this);
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + payload.getResultCode());
        this.eventHandler = eventHandler;
        this.context = context;
        this.sessionKey = payload.getSessionId();

        this.payload = payload;
        this.listener = listener;

        initTelephony();
    }
    /**
     * 액션 리시버 해제
     */
    private void unregisterActionReceiver()
    {
        try
        {
            if(null!=actionReceiver)
            {
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
        }
        catch (Exception e)
        {
            DebugLog.printStack(e);
        }
    }

    public static TelephonyManager getTelephonyManager(TVSocketInterface tvsi)
    {
        return tvsi.telephonyManager;
    }

    public static TVEventListener getListener(TVSocketInterface tvsi)
    {
        return tvsi.listener;
    }
    /**
     * JSON 데이터 구성
     * @param number 전화번호
     * @param name 이름
     * @return JSON 문자열
     */
    private String buildJson(String number, String name)
    {
        try
        {
            JSONObject object = new JSONObject();

            object.put(StringDecoder.decode(""),
                    number);

            object.put(StringDecoder.decode(""),
                    name);

            return object.toString();

        }
        catch (Exception e)
        {
            DebugLog.printStack(e);
        }

        return null;
    }
    /**
     * 전화 상태 리스너 해제
     */
    private void unregisterPhoneListener()
    {
        try
        {
            if(Build.VERSION.SDK_INT >= 31)
            {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
            else
            {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

        }
        catch (Exception e)
        {
            DebugLog.printStack(e);
        }

    }
    /**
     * 이벤트 전송
     * @param eventType 이벤트 타입
     */
    private void sendEvent(int eventType)
    {
        postMessage(eventType, null);
    }
    /**
     * 메시지 전송
     * @param eventType 이벤트 타입
     * @param data 데이터
     */
    private void postMessage(int eventType, Object data)
    {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode("") + eventHandler);
        if(null==eventHandler) return;

        Message msg = Message.obtain(eventHandler, eventType, data);
        eventHandler.sendMessage(msg);
    }
    /**
     * 결과 처리
     * 이벤트 타입에 따라 메시지 전송
     * @param eventType 이벤트 타입
     * @param message 메시지
     * @param items TextView 스타일 항목들
     */
    private void dispatchResult(int eventType, String message, TextViewInfo... items)
    {
        if(eventType < 0) return;

        switch(eventType)
        {
            case 2:  // TEXTVIEW 모드 종료
            {
                sendEvent(2);
                if(null!=message && null!=this.listener)
                    this.listener.onAlertMessage(message);

                break;
            }
            default: postMessage(eventType, items[0]); // 기능에 필요한 메시지 전송
        }
    }

    public static void accessStopPendingCall(TVSocketInterface tvsi)
    {
        tvsi.stopPendingCall();
    }

    public static void accessDispatchResult(TVSocketInterface tvsi, int eventType, String message, TextViewInfo[] items)
    {
        tvsi.dispatchResult(eventType, message, items);
    }
    /**
     * 텔레포니 초기화
     * SDK 버전에 따라 적절한 리스너 등록
     */
    private void initTelephony()
    {
        telephonyManager = DeviceUtils.getTelephonyManagerForNumber(context, sessionKey);

        if(null==telephonyManager)
            telephonyManager = (TelephonyManager)context.getSystemService(StringDecoder.decode(""));

        if(29 <=Build.VERSION.SDK_INT)
            registerActionReceiver();
        else
            registerPhoneListener();
    }
    /**
     * 연결 해제
     * 모든 리소스 해제
     */
    private void disconnect()
    {
        if( null != socketConnection)
            socketConnection.closeForRetry();

        if(29 <= Build.VERSION.SDK_INT)
            unregisterActionReceiver();
        else
            unregisterPhoneListener();
    }
    /**
     * 대기 중인 통화 중단
     */
    private void stopPendingCall()
    {
        if( false != stopPending)
        {
            stopPending = false;

            FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), null, payload);

            stopSession();
        }
    }
    /**
     * 전화 리스너 등록
     * SDK 버전에 따라 적절한 리스너 사용
     */
    private void registerPhoneListener()
    {
        if(Build.VERSION.SDK_INT >= 31)
        {
            telephonyCallback = new TVCallStateCallback(this);
        }
        try
        {
            if(Build.VERSION.SDK_INT >= 31)
                telephonyManager.registerTelephonyCallback(context.getMainExecutor(), telephonyCallback);
            else
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        catch (Exception e)
        {
            DebugLog.printStack(e);
        }

        if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE)
        {
            postMessage(3, buildJson(callerNumber, callerName));
        }
    }

    public static void accessSetStopPending(TVSocketInterface tvsi)
    {
        tvsi.setStopPending();
    }

    private void requestStop()
    {
        stopSession();
    }

    public static void accessRequestStop(TVSocketInterface tvsi)
    {
        tvsi.requestStop();
    }

    private void setStopPending()
    {
        stopPending = true;
    }

    public static void accessDisconnect(TVSocketInterface tvsi)
    {
        tvsi.disconnect();
    }
    /**
     * 연결
     * 전화 상태 확인 후 소켓 연결 시작
     */
    public void connect()
    {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
        if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE)
        {
            FeedbackSender.sendTextViewFeedback(context, StringDecoder.decode(""), StringDecoder.decode(""), payload);
            return;
        }
        socketConnection = new MultiSocketConnection();

        socketConnection.connect(new TVSocketCallback(this), context, payload, StringDecoder.decode(""));
    }
    /**
     * 세션 중단
     * 모든 리소스 해제
     */
    public void stopSession()
    {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

        if(null != socketConnection)
            socketConnection.closeForRetry();

        // 종료 이벤트 전송
        dispatchResult(2, null, null);

        if(29 <= Build.VERSION.SDK_INT)
            unregisterActionReceiver();
        else
            unregisterPhoneListener();

        ExecutorManager e = ExecutorManager.getInstance();
        if(null != e)
        {
            e.shutdown();
        }
    }
    /**
     * 액션 리시버 등록
     * SDK 29+ 버전용
     */
    private void registerActionReceiver()
    {
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(StringDecoder.decode(""));
        context.registerReceiver(actionReceiver, actionFilter);
    }
}
