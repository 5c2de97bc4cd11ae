package app.glue;

import com.pririra.network.FeedbackRequest;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;

// 서비스 동의 응답: 동의 정보를 로컬 데이터로 옮기고 결과를 알린다.
public class AgreeCallback implements FeedbackRequest.Listener {
    public final LauncherNetworkInterface networkInterface;

    public AgreeCallback(LauncherNetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    @Override
    public void onConnectionResult(ServerResponse response, String resultCode) {
        DebugLog.info(AgreeCallback.class.getSimpleName(), String.valueOf(resultCode));
        String errorMessage = LauncherNetworkInterface.processCustomerResult(networkInterface, response, resultCode);
        LauncherNetworkInterface.notifyError(networkInterface, errorMessage);
    }

    @Override
    public void onConnectionFail(String message, int responseCode, String exceptionName) {
        DebugLog.info(AgreeCallback.class.getSimpleName(), message);
        LauncherNetworkInterface.notifyError(networkInterface, null);
    }

    @Override
    public void onCanceled() {
        LauncherNetworkInterface.notifyError(networkInterface, null);
    }
}
