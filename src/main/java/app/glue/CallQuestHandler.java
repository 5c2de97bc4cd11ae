/*
 * Turns three message codes from CallQuestService into fixed sequences of that service's access
 * methods, run on the given looper's thread. Code 2 applies data change 2 and handles the calling
 * state; code 0 applies change 1, marks ringing and reports pending data; code 1 applies change 0
 * and winds the call down. The current data, pending list, ringing and connected flags all live in
 * the service, and the handler keeps only the service reference.
 */
package app.glue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pririra.service.callquest.CallQuestService;
import com.pririra.util.DebugLog;

/**
 * Handles messages for CallQuest service
 */
public class CallQuestHandler extends Handler {
    /**
     * Service whose state every branch reads and changes, through its static access methods.
     */
    public final CallQuestService service;

    /**
     * Handler semantics make every handleMessage call, and so every service call below, run on
     * this looper's thread and not on the sender's.
     */
    public CallQuestHandler(CallQuestService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        // The data-change argument differs from the message code: code 2 passes 2, code 0 passes
        // 1, code 1 passes 0. Any other code does nothing.
        switch (msg.what) {
            case 2:
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestService.accessApplyDataChange(service, 2);
                CallQuestService.accessHandleCallingState(service);
                CallQuestService.accessProcessRingingData(service);
                break;

            case 0:
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestService.accessApplyDataChange(service, 1);
                CallQuestService.accessSetRinging(service, true);
                CallQuestService.accessHandleRingingState(service);
                CallQuestService.accessReportPendingData(service);
                break;

            case 1:
                DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestService.accessApplyDataChange(service, 0);
                // End-state handling runs here only when current data exists and its duration is
                // zero or less; for example, a duration of 0 triggers it but 5 does not.
                if (CallQuestService.getCurrentDataStatic() != null &&
                        CallQuestService.getCurrentDataStatic().getDurationSeconds() <= 0) {
                    CallQuestService.accessHandleEndState(service);
                }
                if (CallQuestService.getPendingData() != null) {
                    // Data updates are processed once for each pending entry whose duration is
                    // zero or less, so two such entries trigger two calls.
                    for (int i = 0; i < CallQuestService.getPendingData().size(); i++) {
                        if (CallQuestService.getPendingData().get(i).getDurationSeconds() <= 0) {
                            CallQuestService.accessProcessDataUpdates(service);
                        }
                    }
                }
                // If a call is still ringing or connected, the full teardown runs in the order
                // listed below. Otherwise only the all-ended handler runs.
                if (CallQuestService.accessIsRinging(service) || CallQuestService.accessIsCallConnected(service)) {
                    if (CallQuestService.accessGetInfoPushListener(service) != null) {
                        CallQuestService.accessGetInfoPushListener(service).onStopService();
                        // The listener is told to stop before its reference is cleared, since
                        // clearing first would leave nothing to notify.
                        CallQuestService.accessSetInfoPushListener(service, null);
                    }
                    CallQuestService.accessStopListeners(service);
                    CallQuestService.accessHandleEndState(service);
                    CallQuestService.accessProcessDataUpdates(service);
                    CallQuestService.accessDismissPopup(service);
                    CallQuestService.accessClearPendingDataList(service);
                    CallQuestService.accessStopAllTimers(service);
                    CallQuestService.accessClearTimers(service);
                } else {
                    CallQuestService.accessHandleAllEnded(service);
                }
                break;
        }
    }
}
