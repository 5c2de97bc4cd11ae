package app.glue;

import com.pririra.network.HttpClient2;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;

// ACK 응답: 고객 ID 와 관리 번호를 저장하고 결과를 알린다.
public class AckCallback implements HttpClient2.Listener {
    public final LauncherNetworkInterface networkInterface;

    public AckCallback(LauncherNetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    @Override
    public void onConnectionResult(ServerResponse response, String resultCode, Object extra) {
        DebugLog.info(AckCallback.class.getSimpleName(), String.valueOf(resultCode));
        String errorMessage = LauncherNetworkInterface.processAckResult(networkInterface, response, resultCode);
        LauncherNetworkInterface.notifyError(networkInterface, errorMessage);
    }

    @Override
    public void onConnectionFail() {
        LauncherNetworkInterface.notifyError(networkInterface, null);
    }

    @Override
    public void onCanceled() {
        LauncherNetworkInterface.notifyError(networkInterface, null);
    }
}
