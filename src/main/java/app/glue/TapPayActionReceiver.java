/*
 * Relays a decoded broadcast action to a TapPayActivity's listener, using the intent's tag extra
 * to choose onSuccess or onFailure. The callback is skipped if the tag is missing or matches
 * neither value, or if the activity is gone, finishing or has no listener.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.tappay.view.TapPayActivity;

import java.lang.ref.WeakReference;

public class TapPayActionReceiver extends BroadcastReceiver {

    public final String actionNameA = StringDecoder.decode("");
    public final String actionNameB = StringDecoder.decode("");
    public final String actionNameC = StringDecoder.decode("");
    public final String extraKey = StringDecoder.decode("");

    /**
     * A weak reference, so the registered receiver doesn't keep the activity in memory after it is
     * destroyed; get may return null on any call.
     */
    private final WeakReference<TapPayActivity> activityRef;

    public TapPayActionReceiver(TapPayActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent.getAction().equals(StringDecoder.decode(""))) {
            String tag = intent.getStringExtra(StringDecoder.decode(""));
            if (tag == null) {
                return;
            }
            if (activityRef.get() != null) {
                // 돌아갈 액티비티 인스턴스가 살아 있는 경우
                if (!activityRef.get().isFinishing()) {
                    // 리스너가 살아 있는 경우
                    if (TapPayActivity.getListenerOf(activityRef.get()) != null) {
                        if (tag.equals(StringDecoder.decode(""))) {
                            // 성공
                            TapPayActivity.getListenerOf(activityRef.get()).onSuccess();
                        } else if (tag.equals(StringDecoder.decode(""))) {
                            // 실패
                            TapPayActivity.getListenerOf(activityRef.get()).onFailure();
                        }
                    }
                }
            }

        }

    }
}
