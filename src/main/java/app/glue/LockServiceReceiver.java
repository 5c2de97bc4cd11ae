/*
 * Broadcast receiver tied to an IPELockServiceActivity. Any non-null intent makes it unregister
 * the activity's receivers and finish the activity. When the action matches the decoded name, it
 * also schedules the visual link to be shown 300 ms later on the main thread.
 */
package app.glue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pririra.service.callquest.infopush.IPELockServiceActivity;

public class LockServiceReceiver extends BroadcastReceiver {

    /**
     * 외부 클래스 참조 변수
     */
    public final IPELockServiceActivity activity;

    private LockServiceReceiver(IPELockServiceActivity activity) {
        this.activity = activity;
    }

    private void onDelayedUnlock() {
        IPELockServiceActivity.showVisualLinkOf(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        if (intent.getAction().equals(StringDecoder.decode(""))) {
            // 잠시 지연 후 메인 스레드에서 실행한다.
            new Handler(Looper.getMainLooper()).postDelayed(this::onDelayedUnlock, 300);
        }

        // These run right after the post, so the delayed call fires after the activity has already
        // been asked to finish.
        IPELockServiceActivity.unregisterReceiversOf(activity);
        activity.finish();
    }
}
