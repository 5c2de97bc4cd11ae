/*
 * Processes the server response for the CallQuest info push service. On a result it builds a
 * CallQuestService from the interface's context and service info and has processServiceResult
 * handle the response, then reports the returned message. When context and payload exist, it
 * either schedules the first response entry or dispatches the service's data list. Missing context
 * or payload, exceptions, cancellation and failures are reported through FeedbackSender with
 * decoded texts.
 */
package app.glue;

import com.pririra.network.FeedbackRequest;
import com.pririra.network.LauncherNetworkInterface;
import com.pririra.service.callquest.CallQuestService;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;
import com.pririra.util.FeedbackSender;

/**
 * Callback for info push (CallQuest) service to process server response
 */
public class ServiceCallback implements FeedbackRequest.Listener {
    public final LauncherNetworkInterface networkInterface;

    public ServiceCallback(LauncherNetworkInterface networkInterface) {
        this.networkInterface = networkInterface;
    }

    @Override
    public void onConnectionResult(ServerResponse launcherConfig, String packetData) {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

        try {
            CallQuestService callQuestService = new CallQuestService(LauncherNetworkInterface.getContext(networkInterface),
                    LauncherNetworkInterface.getPayloadData(networkInterface).getServiceInfo());
            // The new service is handed to processServiceResult with the raw response and packet,
            // and the returned message goes to notifyError before any scheduling.
            String errorMessage = LauncherNetworkInterface.processServiceResult(networkInterface, callQuestService,
                    launcherConfig, packetData);

            LauncherNetworkInterface.notifyError(networkInterface, errorMessage);

            if (LauncherNetworkInterface.getContext(networkInterface) != null
                    && LauncherNetworkInterface.getPayloadData(networkInterface) != null) {
                callQuestService.setPayloadData(LauncherNetworkInterface.getPayloadData(networkInterface));
                // Start time is the current wall-clock time in milliseconds, set just before the
                // first show or dispatch.
                callQuestService.setStartTime(System.currentTimeMillis());

                // With an empty data list, the first response entry is scheduled with false.
                // Otherwise the list is dispatched and the response entries are not used here.
                if (callQuestService.isDataListEmpty()) {
                    callQuestService.scheduleShow(launcherConfig.getEntries().get(0), false);
                } else {
                    DebugLog.info(StringDecoder.decode(""),
                            StringDecoder.decode(""));
                    callQuestService.dispatchDataList();
                }
            } else {
                // Without context or payload, scheduling is skipped and a decoded CallQuest
                // feedback record is sent instead.
                FeedbackSender.sendCallQuestFeedbackTo(
                        LauncherNetworkInterface.getContext(networkInterface),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        LauncherNetworkInterface.getPayloadData(networkInterface));
            }
            if (LauncherNetworkInterface.getContext(networkInterface) == null
                    || LauncherNetworkInterface.getPayloadData(networkInterface) == null) {
                FeedbackSender.sendCallQuestFeedbackTo(
                        LauncherNetworkInterface.getContext(networkInterface),
                        StringDecoder.decode(""),
                        StringDecoder.decode(""),
                        LauncherNetworkInterface.getPayloadData(networkInterface));
            }
        } catch (Exception e) {
            // Any exception in the block above is reported as feedback whose detail is a decoded
            // prefix followed by the exception message.
            FeedbackSender.sendCallQuestFeedbackTo(
                    LauncherNetworkInterface.getContext(networkInterface),
                    StringDecoder.decode(""),
                    StringDecoder.decode("") + e.getMessage(),
                    LauncherNetworkInterface.getPayloadData(networkInterface));
        }
    }

    @Override
    public void onCanceled() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        LauncherNetworkInterface.notifyError(networkInterface, StringDecoder.decode(""));
        // Cancellation both notifies the interface and sends a feedback record.
        FeedbackSender.sendCallQuestFeedbackTo(
                LauncherNetworkInterface.getContext(networkInterface),
                StringDecoder.decode(""),
                StringDecoder.decode(""),
                LauncherNetworkInterface.getPayloadData(networkInterface));
    }

    @Override
    public void onConnectionFail(String errorMessage, int responseCode, String exceptionName) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        LauncherNetworkInterface.notifyError(networkInterface, StringDecoder.decode(""));
        // A matching exception name sends the raw error message as feedback. Any other failure can
        // send up to two records, chosen below.
        if (StringDecoder.decode("").equals(exceptionName)) {
            FeedbackSender.sendCallQuestFeedbackTo(
                    LauncherNetworkInterface.getContext(networkInterface),
                    StringDecoder.decode(""),
                    errorMessage,
                    LauncherNetworkInterface.getPayloadData(networkInterface));
        } else {
            // Codes above 400 send a record with the code appended to a decoded prefix, so 503
            // adds 503. A code of exactly 400 sends nothing here.
            if (responseCode > 400) {
                FeedbackSender.sendCallQuestFeedbackTo(
                        LauncherNetworkInterface.getContext(networkInterface),
                        StringDecoder.decode(""),
                        StringDecoder.decode("") + responseCode,
                        LauncherNetworkInterface.getPayloadData(networkInterface));
            }
            // A non-empty message is sent as a separate record, so a 500 response with a message
            // produces two records.
            if (!errorMessage.isEmpty()) {
                FeedbackSender.sendCallQuestFeedbackTo(
                        LauncherNetworkInterface.getContext(networkInterface),
                        StringDecoder.decode(""),
                        errorMessage,
                        LauncherNetworkInterface.getPayloadData(networkInterface));
            }
        }
    }
}
