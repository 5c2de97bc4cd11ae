/*
 * Handles replies from the MDM message service. Each reply's Bundle flags are copied into the
 * static MdmState fields, and then the listener is told what to do next. Code 1001 carries the
 * init result, 1000 the login result and 1003 only the running flag. For 1001 and 1000, a set
 * logout flag wins over every other outcome and goes straight to onLogout. MdmServiceClient builds
 * one of these with itself as the listener and sets its Messenger as the replyTo of each request.
 */
package app.mdm2;

import android.content.Context;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import com.bralavio.lemp.core.util.log.Logger;

import java.util.concurrent.Callable;

/**
 * MDM 메시지 응답 핸들러
 *
 * MDM 서비스에서 받은 초기화, 로그인, 실행 정보를 확인 후 진행 처리
 */
public class MdmReplyHandler extends Handler {
    private final String tag = MdmReplyHandler.class.getSimpleName();

    private Context context;
    private Callable callback;
    private MdmEventListener listener;

    public MdmReplyHandler(Context context, Callable callback){
        this.context = context;
        this.callback = callback;
    }
    /**
     * MdmServiceClient uses this constructor; with the two-argument form the listener stays null.
     */
    public MdmReplyHandler(Context context, Callable callback, MdmEventListener listener){
        this(context, callback);

        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.d("MdmMsgReplyHandler", "msg value : " + msg.what);

        BaseBundle msgBundle;
        switch(msg.what){
            case 1001:
                msgBundle = msg.getData();
                MdmState.initialized = msgBundle.getBoolean("init_result");   //초기화 결과
                MdmState.loggingOut = msgBundle.getBoolean("is_logout");    //로그아웃 결과
                MdmState.mdmRunning = msgBundle.getBoolean("mdm_run");

                Logger.d("MdmMsgReplyHandler","msg init_result : "+MdmState.initialized+" logout : "+MdmState.loggingOut);

                // Logout is checked before the init result, so an init reply that also reports
                // logout never reaches onInit.
                if(MdmState.loggingOut){
                    //로그아웃 이벤트 발생
                    listener.onLogout();

                    return;
                }else{
                    if(listener != null) {
                        // onInit decides, from the MdmState values just written, whether to send
                        // the start request 1003.
                        listener.onInit();
                    }
                }

                break;
            case 1000:
                msgBundle = msg.getData();
                MdmState.loggedIn = msgBundle.getBoolean("login_result");     //로그인 결과
                MdmState.loggingOut = msgBundle.getBoolean("is_logout");    //로그아웃 결과
                MdmState.mdmRunning = msgBundle.getBoolean("mdm_run");

                Logger.d("MdmMsgReplyHandler","msg login_result : "+MdmState.loggedIn+" logout : "+MdmState.loggingOut);

                if(MdmState.loggingOut){
                    //로그아웃 이벤트 발생
                    listener.onLogout();

                    return;
                }else{
                    // A false login result opens the MDM app through the listener; a true one
                    // needs no further action here.
                    if(!MdmState.loggedIn) {
                        //MDM 앱 실행
                        listener.launchMdmApp();
                   }
                }
                break;
            case 1003:
                Logger.d(tag, "start mdm service");
                msgBundle = msg.getData();
                // The start reply only refreshes the running flag and calls no listener method.
                MdmState.mdmRunning = msgBundle.getBoolean("mdm_run");

                Logger.d(tag, "mdm run value : "+MdmState.mdmRunning);

                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
