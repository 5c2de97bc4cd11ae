package app.glue;

import com.pririra.network.FeedbackRequest;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;

// InfoPush 응답: 결과 코드를 확인하고 결과를 알린다.
public class InfoPushCallback implements FeedbackRequest.Listener {
    public final LauncherNetworkInterface networkInterface;

    public InfoPushCallback(LauncherNetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    @Override
    public void onConnectionResult(ServerResponse response, String resultCode) {
        DebugLog.info(InfoPushCallback.class.getSimpleName(), String.valueOf(resultCode));
        String errorMessage = LauncherNetworkInterface.processResultCode(networkInterface, response, resultCode);
        LauncherNetworkInterface.notifyError(networkInterface, errorMessage);
    }

    @Override
    public void onConnectionFail(String message, int responseCode, String exceptionName) {
        DebugLog.info(InfoPushCallback.class.getSimpleName(), message);
        LauncherNetworkInterface.notifyError(networkInterface, null);
    }

    @Override
    public void onCanceled() {
        LauncherNetworkInterface.notifyError(networkInterface, null);
    }
}
