/*
 * Reacts to the ticks and the finish of one indexed countdown timer, going through the call quest
 * service's static access helpers. Once per counted second it looks up the data for the timer's
 * index and cancels that timer when the data is gone or the current call state matches the data's
 * flags. On finish the same check runs; otherwise a notice is sent and, when no call is ringing or
 * connected and every shared timer is paused, the service's listeners and pending data are torn
 * down.
 */
package app.glue;

import com.pririra.service.callquest.CallQuestService;
import com.pririra.service.callquest.CallQuestServiceData;
import com.pririra.util.DebugLog;
import com.pririra.util.IndexCountdownTimer;

public class CallQuestCountdownListener implements IndexCountdownTimer.TickListener {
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
        // The passed value is ignored and a fixed 100 is added per tick, so after ten ticks
        // elapsedMillis is 1000 and the check below runs once.
        elapsedMillis += 100L;
        if (elapsedMillis % 1000 == 0) {
            int time = (int) (elapsedMillis / 1000);
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + time);

            CallQuestServiceData data = CallQuestService.accessFindDataById(this.callQuestService, countdownTimer.getIndex());
            if (data == null) {
                CallQuestService.accessCancelTimerById(callQuestService, countdownTimer.getIndex());
                return;
            }

            // A match cancels this timer by its index; a mismatch leaves it running until the next
            // whole second.
            if (CallQuestService.accessIsCallStateMatch(callQuestService,data.getCallStateFlags(), CallQuestService.accessGetTelephonyManager(this.callQuestService).getCallState(), 0)) {
                CallQuestService.accessCancelTimerById(callQuestService, countdownTimer.getIndex());
            }
        }
    }

    @Override
    public void onFinish() {
        CallQuestServiceData data = CallQuestService.accessFindDataById(this.callQuestService, countdownTimer.getIndex());
        if (data == null)
            return;
        if (CallQuestService.accessIsCallStateMatch(callQuestService, data.getCallStateFlags(),  CallQuestService.accessGetTelephonyManager(this.callQuestService).getCallState(), 0)) {
            CallQuestService.accessCancelTimerById(callQuestService, countdownTimer.getIndex());
            return;
        }

        // Reached only when data exists and the call state does not match its flags.
        CallQuestService.accessSendDataNotice(this.callQuestService, data);

        if (CallQuestService.accessIsRinging(callQuestService) || CallQuestService.accessIsCallConnected(callQuestService)) {
            return;
        }

        int count = 0;
        try {
            // Counts paused timers so teardown runs only when all are paused; for example, 3
            // timers with 2 paused returns early, while an empty list gives 0 == 0 and proceeds.
            for (int i = 0; i < CallQuestService.getTimers().size(); i++) {
                IndexCountdownTimer timer = CallQuestService.getTimers().get(i);
                if (timer.isPaused()) {
                    count++;
                }
            }
            if (CallQuestService.getTimers().size() != count) {
                return;
            }
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + count);

            if (CallQuestService.getCountdownTimer() == null) {
                CallQuestService.accessStopListeners(this.callQuestService);
            }

            // A set info push listener is told to stop and then cleared so it is not called again;
            // without one, the empty screen is shown instead.
            if (CallQuestService.accessGetInfoPushListener(callQuestService) != null) {
                CallQuestService.accessGetInfoPushListener(callQuestService).onStopService();
                CallQuestService.accessSetInfoPushListener(callQuestService, null);
            } else {
                CallQuestService.accessShowEmptyScreen(callQuestService);
            }
            CallQuestService.accessClearPendingDataList(callQuestService);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }
}
