/*
 * Flow subscriber that pulls TapPayResult items one at a time and finishes the TapPayActivity once
 * a result's message equals the decoded code, cancelling the subscription first. Any other message
 * requests exactly one more item, an error cancels the subscription, and completion does nothing.
 */
package app.glue;

import com.pririra.service.tappay.data.TapPayResult;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.DebugLog;

import java.util.concurrent.Flow;

public class TapPaySubscriber implements Flow.Subscriber {
    // 외부 클래스 참조 변수
    public final TapPayActivity activity;

    public TapPaySubscriber(TapPayActivity activity) {
        this.activity = activity;
    }

    private Flow.Subscription subscription;

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        this.subscription = subscription;
        // 구독시작버퍼1
        this.subscription.request(1);
    }

    @Override
    public void onNext(Object object) {
        // Items arrive as Object because the subscriber is unparameterized; any item that is not a
        // TapPayResult throws ClassCastException here.
        String resultCode = ((TapPayResult) object).message;
        if (resultCode.equals(StringDecoder.decode(""))) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + resultCode);
            subscription.cancel();
            activity.finish();
        } else {
            // 다음 항목 요청
            subscription.request(1);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        subscription.cancel();
    }

    @Override
    public void onComplete() {
        // 일단 할일 없다.
    }
}
