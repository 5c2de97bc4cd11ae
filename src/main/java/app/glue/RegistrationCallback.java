/*
 * Listener for an HttpClient2 request. It passes the response, the raw packet and the stored data
 * string to processDeleteResult and reports the returned message through notifyError. Failure and
 * cancellation report fixed decoded messages instead.
 */
package app.glue;

import com.pririra.network.HttpClient2;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;

public class RegistrationCallback implements HttpClient2.Listener {
    public final LauncherNetworkInterface networkInterface;
    /**
     * Extra request data, passed unchanged to processDeleteResult with each response.
     */
    public final String data;

    public RegistrationCallback(LauncherNetworkInterface networkInterface, String data) {
        this.networkInterface = networkInterface;
        this.data = data;
    }

    @Override
    public void onConnectionResult(ServerResponse launcherConfig, String packetData, Object extra) {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

        String errorMessage = LauncherNetworkInterface.processDeleteResult(this.networkInterface, launcherConfig, packetData, this.data);

        // notifyError receives whatever processDeleteResult returns, with no blank check first.
        LauncherNetworkInterface.notifyError(this.networkInterface, errorMessage);
    }

    @Override
    public void onConnectionFail() {
        DebugLog.info(StringDecoder.decode(""),
                StringDecoder.decode(""));


        LauncherNetworkInterface.notifyError(this.networkInterface, StringDecoder.decode(""));
    }

    @Override
    public void onCanceled() {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
        LauncherNetworkInterface.notifyError(this.networkInterface, StringDecoder.decode(""));
    }
}
