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
    public final CallQuestService service;

    public CallQuestHandler(CallQuestService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2:
                DebugLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestService.applyDataChangeOf(service, 2);
                CallQuestService.handleCallingStatic(service);
                CallQuestService.processRingingDataStatic(service);
                break;

            case 0:
                DebugLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestService.applyDataChangeOf(service, 1);
                CallQuestService.setRinging(service, true);
                CallQuestService.handleRingingStatic(service);
                CallQuestService.reportPendingDataStatic(service);
                break;

            case 1:
                DebugLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                CallQuestService.applyDataChangeOf(service, 0);
                if (CallQuestService.getCurrentDataStatic() != null &&
                        CallQuestService.getCurrentDataStatic().getDurationSeconds() <= 0) {
                    CallQuestService.handleEndStateStatic(service);
                }
                if (CallQuestService.getPendingData() != null) {
                    for (int i = 0; i < CallQuestService.getPendingData().size(); i++) {
                        if (CallQuestService.getPendingData().get(i).getDurationSeconds() <= 0) {
                            CallQuestService.processDataChangesStatic(service);
                        }
                    }
                }
                if (CallQuestService.isRingingFlag(service) || CallQuestService.isCallConnected(service)) {
                    if (CallQuestService.getInfoPushListener(service) != null) {
                        CallQuestService.getInfoPushListener(service).onStopService();
                        CallQuestService.setInfoPushListenerOf(service, null);
                    }
                    CallQuestService.stopListenersOf(service);
                    CallQuestService.handleEndStateStatic(service);
                    CallQuestService.processDataChangesStatic(service);
                    CallQuestService.dismissInfoPushStatic(service);
                    CallQuestService.clearPendingDataOf(service);
                    CallQuestService.stopAllTimersOf(service);
                    CallQuestService.clearTimersOf(service);
                } else {
                    CallQuestService.handleAllEndedStatic(service);
                }
                break;
        }
    }
}
