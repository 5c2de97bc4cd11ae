/*
 * Flow subscriber that finishes the held activity when a matching result message arrives. It asks
 * for one item at a time: onSubscribe requests one, and onNext requests the next only when the
 * message does not match, so no more items are asked for after a match. An error cancels the
 * subscription.
 */
package app.glue;

import com.pririra.service.tappay.data.TapPayResult;
import com.pririra.service.tappay.view.TapPayStandAloneActivity;

import java.util.concurrent.Flow;

public class StartSubscriber implements Flow.Subscriber {
    private Flow.Subscription subscription;
    public final TapPayStandAloneActivity activity;

    public StartSubscriber(TapPayStandAloneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Flow.Subscription subscription) {
        this.subscription = subscription;
        subscription.request(1);
    }

    @Override
    public void onNext(Object item) {
        // Items must be TapPayResult objects with a non-null message; any other item type makes
        // the cast throw a ClassCastException.
        TapPayResult result = (TapPayResult) item;

        if (result.message.equals(StringDecoder.decode(""))) {
            subscription.cancel();

            activity.finish();
        } else {
            subscription.request(1);
        }
    }

    @Override
    public void onError(Throwable throwable) {
        subscription.cancel();
    }

    @Override
    public void onComplete() {

    }
}
