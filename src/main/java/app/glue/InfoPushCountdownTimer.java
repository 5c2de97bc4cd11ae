package app.glue;

import android.os.CountDownTimer;

import com.pririra.service.callquest.CallQuestService;

// InfoPush 표시 시간이 끝나면 통화 종료 처리와 결과 알림을 한다.
public class InfoPushCountdownTimer extends CountDownTimer {
    public final CallQuestService service;

    public InfoPushCountdownTimer(CallQuestService service, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.service = service;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        CallQuestService.accessFinishCallAndNotify(service);
    }
}
