/*
 * Binds to the MDM messaging service in package LPCInit.MDM_PKG_NAME and exchanges numbered
 * Messages with it through one singleton. When no service Messenger is held, sendMessage binds on
 * demand. Once connected, requestInitialStatus sends the login (1000) and init (1001) requests.
 * MdmReplyHandler writes their replies into MdmState and then calls back onInit, onLogout or
 * launchMdmApp here. onInit sends the start request 1003 once init and login have succeeded and
 * MDM is not running.
 */
package app.mdm2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.util.log.Logger;

import java.util.concurrent.Callable;

/**
 * MdmService 와 연동하기 위한 MdmServiceClient
 *
 * 클라이언트에서 서비스가 정상적으로 연결되어 있는지 체크하고 메시지를 주고받는다.
 */
public class MdmServiceClient implements MdmEventListener{
    private static Messenger serviceMessenger;
    /**
     * Static and created only in the first constructor call, so every reply reaches the handler
     * built with the first instance as its listener.
     */
    private static Messenger replyMessenger;
    private static MdmServiceClient instance;
    private ComponentName serviceComponent;
    private Intent serviceIntent;
    /**
     * Set true as soon as a bind is requested, before the connection exists, so on its own it
     * doesn't mean serviceMessenger is usable.
     */
    private boolean bound  = false; //mdm 메시지 서비스와 연결 여부

    private Context context;

    private Callable callback;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);

            bound = true;

            Logger.d("MdmMsgService", "service connected");
            // Connecting is what sends the first requests; a sendMessage call that had to bind is
            // not retried itself.
            requestInitialStatus();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            serviceMessenger = null;

            // Clearing mdmRunning lets onInit send 1003 again after a later reconnect.
            MdmState.mdmRunning = false;

            Logger.d("MdmMsgService", "service disconnected");
        }
    };

    private MdmServiceClient(Context context, Callable initCallback){
        if(replyMessenger == null){
            replyMessenger = new Messenger(new MdmReplyHandler(context, initCallback, this));
        }

        this.context = context;

        this.serviceComponent = new ComponentName(LPCInit.MDM_PKG_NAME, "com.bralavio.mdm.msg.MsgService");
        this.serviceIntent = new Intent();
        serviceIntent.setComponent(serviceComponent);
    }

    private MdmServiceClient(Context context, Callable initCallback, Callable callback){
        this(context, initCallback);
        this.callback = callback;
    }

    @Override
    public void onLogout() {
        MdmState.mdmRunning = false;

        unbindMdmService();

        try{
            callback.call();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void launchMdmApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(LPCInit.MDM_PKG_NAME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    public void bindMdmService(){
        // bound is flipped right away, so repeat calls before onServiceConnected don't bind twice;
        // the application context keeps the binding apart from the passed-in context.
        if(!bound) {
            context.getApplicationContext().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            bound = true;
        }
    }

    /**
     * MDM 초기화 진행과 함께 로그인 진행
     * 요청 메시지의 결과는 MdmReplyHandler에서 결과를 받음
     */
    public void requestInitialStatus(){
        // Login goes first: onInit, run on the 1001 reply, reads MdmState.loggedIn, which the 1000
        // reply sets.
        sendMessage(1000);
        sendMessage(1001);
    }

    public void unbindMdmService(){
        Logger.d("MdmMsgService", "unbindMsgService Called");

        if(bound) {
            context.getApplicationContext().unbindService(serviceConnection);

            bound = false;
        }
    }

    /*
        초기화 콜백 메시지를 받었을 때 MDM을 실행함. 로그인 상태가 true여야 동작
     */
    @Override
    public void onInit() {
        // Example: initialized true, loggedIn true and mdmRunning false sends 1003. If loggedIn is
        // false nothing is sent here, and the 1000 reply path opens the MDM app instead.
        if(!MdmState.mdmRunning && MdmState.initialized && MdmState.loggedIn) {
            sendMessage(1003);
        }
    }

    public static MdmServiceClient getInstance(Context context, Callable initCallback, Callable callback){
        // Only the first call's arguments are used; later calls return the same client unchanged.
        if(instance == null){
            instance = new MdmServiceClient(context, initCallback, callback);
        }

        return instance;
    }

    /**
     * MDM에 메시지를 보낸다.
     *
     * @param msgType 메시지 번호(init, login, start 등)
     */
    public void sendMessage(int msgType){
        Logger.d("MdmMsgService", "into send Msg method");
        // Not connected yet: the flags are reset so bindMdmService really binds, and this message
        // is dropped rather than queued.
        if (!bound || serviceMessenger == null){
            bound = false;
            MdmState.mdmRunning = false;

            bindMdmService();
            return ;
        }

        //메시지 전송
        Logger.d("MdmMsgService", "send msg");
        Message msg = Message.obtain(null, msgType);
        try {
            msg.getData().putString("package_name", context.getPackageName());
            // replyTo routes the answer to MdmReplyHandler; the caller's package name travels in
            // the data Bundle.
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        }catch(RemoteException e){
            e.printStackTrace();
        }
    }
}
