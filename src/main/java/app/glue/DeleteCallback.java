/*
 * Handles the server reply to a request that may remove launcher data. When the processed message
 * equals one decoded value, it either resets the interface's temporary data or, if saveOnSuccess
 * is false, copies the launcher ID into LauncherTemporaryData and deletes the local data. Every
 * path, including failure and cancel, ends by passing a message to the interface's notifyError.
 */
package app.glue;

import com.pririra.launcher.data.LauncherTemporaryData;
import com.pririra.network.FeedbackRequest;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

/**
 * Network callback that may reset or clear the local launcher data.
 */
public class DeleteCallback implements FeedbackRequest.Listener {
    public final LauncherNetworkInterface networkInterface;
    /**
     * On the matching result, true resets the temporary data and false saves the launcher ID and
     * then deletes the local data.
     */
    public final boolean saveOnSuccess;

    public DeleteCallback(LauncherNetworkInterface networkInterface, boolean saveOnSuccess) {
        this.networkInterface = networkInterface;
        this.saveOnSuccess = saveOnSuccess;
    }

    @Override
    public void onConnectionResult(ServerResponse launcherConfig, String packetData) {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

        // processResultCode turns the response and raw packet into a message. A blank message
        // skips all data changes but is still passed to notifyError below.
        String errorMessage = LauncherNetworkInterface.processResultCode(networkInterface, launcherConfig, packetData);

        if (!StringUtils.isBlank(errorMessage)) {
            if (StringDecoder.decode("").equals(errorMessage)) {
                if (saveOnSuccess) {
                    LauncherNetworkInterface.resetTempDataOf(networkInterface);
                } else {
                    // Store temporary delete MDN and launcher ID before deleting the local data
                    String launcherId = LauncherNetworkInterface.getLocalData(networkInterface).getLauncherID();
                    // The singleton is initialised with the interface's context before its fields
                    // are set and saved.
                    LauncherTemporaryData tempData = LauncherTemporaryData.getInstance();
                    tempData.init(LauncherNetworkInterface.getContext(networkInterface));
                    tempData.setTempDeleteMdn("");
                    tempData.setTempLauncherID(launcherId);
                    tempData.saveData();

                    // Runs only after saveData, so the launcher ID is already stored when the
                    // local data is removed.
                    LauncherNetworkInterface.getLocalData(networkInterface).deleteData();
                }
            }
        }

        // Runs on every result path, matching or not, with the message exactly as
        // processResultCode returned it.
        LauncherNetworkInterface.notifyError(networkInterface, errorMessage);
    }

    @Override
    public void onConnectionFail(String errorMessage, int responseCode, String exceptionName) {
        DebugLog.info(StringDecoder.decode(""),
                StringDecoder.decode(""));

        // The reported message, response code and exception name are not used here; the interface
        // always gets one fixed decoded message.
        LauncherNetworkInterface.notifyError(networkInterface, StringDecoder.decode(""));
    }

    @Override
    public void onCanceled() {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
        // Cancellation reports its own decoded message, and local data is left unchanged.
        LauncherNetworkInterface.notifyError(networkInterface, StringDecoder.decode(""));
    }
}
