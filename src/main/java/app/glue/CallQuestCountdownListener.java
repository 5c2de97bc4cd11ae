package app.glue;

import com.pririra.service.callquest.CallQuestService;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.util.DebugLog;
import com.pririra.util.IndexCountdownTimer;

public class CallQuestCountdownListener implements IndexCountdownTimer.CountdownListener {
    public final CallQuestService callQuestService;
    public final IndexCountdownTimer countdownTimer;
    public long elapsedMillis;
    public CallQuestCountdownListener(CallQuestService callQuestService, IndexCountdownTimer countdownTimer) {
        this.callQuestService = callQuestService;
        this.countdownTimer = countdownTimer;
        this.elapsedMillis = 0L;
    }

    @Override
    public void onTick(long l) {
        elapsedMillis += 100L;
        if (elapsedMillis % 1000 == 0) {
            int time = (int) (elapsedMillis / 1000);
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + time);

            CallQuestServiceData data = CallQuestService.findDataByIdOf(this.callQuestService, countdownTimer.getId());
            if (data == null) {
                CallQuestService.cancelTimerOf(callQuestService, countdownTimer.getId());
                return;
            }

            if (CallQuestService.canShowForStateStatic(callQuestService,data.getCallStateFlags(), CallQuestService.getTelephonyManager(this.callQuestService).getCallState(), 0)) {
                CallQuestService.cancelTimerOf(callQuestService, countdownTimer.getId());
            }
        }
    }

    @Override
    public void onFinish() {
        CallQuestServiceData data = CallQuestService.findDataByIdOf(this.callQuestService, countdownTimer.getId());
        if (data == null)
            return;
        if (CallQuestService.canShowForStateStatic(callQuestService, data.getCallStateFlags(),  CallQuestService.getTelephonyManager(this.callQuestService).getCallState(), 0)) {
            CallQuestService.cancelTimerOf(callQuestService, countdownTimer.getId());
            return;
        }

        CallQuestService.sendDataNoticeOf(this.callQuestService, data);

        if (CallQuestService.isRingingFlag(callQuestService) || CallQuestService.isCallConnected(callQuestService)) {
            return;
        }

        int count = 0;
        try {
            for (int i = 0; i < CallQuestService.getTimers().size(); i++) {
                IndexCountdownTimer timer = CallQuestService.getTimers().get(i);
                if (timer.isFinished()) {
                    count++;
                }
            }
            if (CallQuestService.getTimers().size() != count) {
                return;
            }
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + count);

            if (CallQuestService.getCountdownTimer() == null) {
                CallQuestService.stopListenersOf(this.callQuestService);
            }

            if (CallQuestService.getInfoPushListener(callQuestService) != null) {
                CallQuestService.getInfoPushListener(callQuestService).onStopService();
                CallQuestService.setInfoPushListenerOf(callQuestService, null);
            } else {
                CallQuestService.showEmptyViewStatic(callQuestService);
            }
            CallQuestService.clearPendingDataOf(callQuestService);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }
}
