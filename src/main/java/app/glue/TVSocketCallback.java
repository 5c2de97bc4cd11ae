package app.glue;

import com.pririra.service.visualars.socket.MultiSocketConnection;
import com.pririra.service.visualars.textview.TVRequest;
import com.pririra.service.visualars.textview.TVSocketInterface;
import com.pririra.service.visualars.textview.TextViewInfo;

/**
 * 소켓 세션 결과를 TVSocketInterface 로 넘긴다.
 * 1: UPDATE (표시 내용), 2: 서비스 종료 (오류 문구)
 */
public class TVSocketCallback implements MultiSocketConnection.SocketListener {
    public final TVSocketInterface socketInterface;

    public TVSocketCallback(TVSocketInterface socketInterface) {
        this.socketInterface = socketInterface;
    }

    @Override
    public void socketSendMsg(int msgtype, String errorMsg, Object arg) {
        TextViewInfo[] items = { arg instanceof TVRequest ? new TextViewInfo((TVRequest) arg) : null };
        TVSocketInterface.accessDispatchResult(socketInterface, msgtype, errorMsg, items);
    }

    @Override
    public void socketDisconnectTelephony() {
        TVSocketInterface.accessStopPendingCall(socketInterface);
    }

    @Override
    public void socketDisconnect() {
        TVSocketInterface.accessDisconnect(socketInterface);
        if (TVSocketInterface.getListener(socketInterface) != null) {
            TVSocketInterface.getListener(socketInterface).onFinishService();
        }
    }
}
