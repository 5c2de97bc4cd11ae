/*
 * Runnable that reports an impression through the tracker's listener only when the tracker is
 * started, the screen is on and the app is in the foreground. Every path, success or not, ends
 * with cancelImpression, so each run is a single attempt whose failure reason is only logged.
 */
package com.fenravan.sdk.core;

import android.content.Context;

import com.mmc.common.LogUtil;

public final class ImpressionTask implements Runnable {

    public final ViewabilityTracker target;

    public ImpressionTask(ViewabilityTracker target) {
        this.target = target;
    }

    @Override
    public final void run() {
        LogUtil.info("va ------> IMP TRY CURRENT TIME " + this.target.getCurrentTime());
        // Without a listener nothing is reported, and the run goes straight to cancelImpression.
        if (this.target.mListener != null) {
            if (this.target.isStart) {
                Context context = this.target.context;
                if (CommonUtils.isScreenOn(context)) {
                    LogUtil.debug("화면 켜짐 상태 : 정상");
                    // Passing "1" turns on the process walk in isAppInBackground; any other value
                    // would always report foreground.
                    if (!CommonUtils.isAppInBackground(context, "1")) {
                        LogUtil.debug("포그라운드 상태 : 정상");
                        LogUtil.info("va -----------> IMP SHOUT CURRENT TIME " + this.target.getCurrentTime());
                        this.target.mListener.impression();
                        this.target.cancelImpression();
                        return;
                    } else {
                        LogUtil.debug("백그라운드 상태 : 비정상");
                    }
                } else {
                    LogUtil.debug("화면 꺼짐 상태 : 비정상");
                }
                LogUtil.info("va -----------> BACKROUND CURRENT TIME " + this.target.getCurrentTime());
            } else {
                LogUtil.info("va -----------> IMP FAIL CURRENT TIME " + this.target.getCurrentTime());
            }
        }
        this.target.cancelImpression();
    }

}
