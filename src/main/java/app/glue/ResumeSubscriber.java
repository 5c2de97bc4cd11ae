/*
 * Flow subscriber that pulls TapPayResult items one at a time for a TapPayStandAloneActivity. It
 * requests one item on subscribe and one more after handling each item. It dispatches an item's
 * extras to the activity only when the item's message equals a decoded value. Completion or an
 * error cancels the stored subscription.
 */
package app.glue;

import com.pririra.service.tappay.data.TapPayResult;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;

import java.util.concurrent.Flow;

public class ResumeSubscriber implements Flow.Subscriber {
    private Flow.Subscription subscription;

    public final TapPayStandAloneActivity activity;

    public ResumeSubscriber(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        // Cancelling here depends on onSubscribe having stored the subscription first.
        this.subscription.cancel();
    }

    @Override
    public void onError(Throwable throwable) {
        this.subscription.cancel();
    }

    @Override
    public void onNext(Object object) {
        TapPayResult tapPayResult = (TapPayResult) object;
        if (tapPayResult.message.equals(StringDecoder.decode(""))) {
            TapPayStandAloneActivity.dispatchCommand(activity, tapPayResult.extras);
        }
        // The next item is requested only after this one is handled, so at most one item is
        // pending at a time.
        this.subscription.request(1);
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        this.subscription = subscription;
        subscription.request(1);
    }
}
