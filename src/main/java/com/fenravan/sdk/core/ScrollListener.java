/*
 * Scroll callback for a ViewabilityTracker. With no view it calls checkDestroy, and with
 * loadingTime 0 it checks visibility at once. Otherwise it schedules a CheckTask on the tracker's
 * handler to run after loadingTime milliseconds.
 */
package com.fenravan.sdk.core;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.mmc.common.LogUtil;

public final class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {

    public final ViewabilityTracker target;

    public ScrollListener(ViewabilityTracker target) {
        this.target = target;
    }

    @Override
    public final void onScrollChanged() {
        if (this.target.mView == null) {
            LogUtil.info("va visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            this.target.checkDestroy();
        } else if (this.target.loadingTime == 0L) {
            this.target.checkVisibility();
        } else {
            Handler handler = this.target.mHandler;
            if (handler != null) {
                // Each scroll event posts a new task and checkTask holds only the latest, so
                // several delayed checks can be pending at once; with no handler nothing is
                // scheduled.
                CheckTask task = new CheckTask(this.target);
                this.target.checkTask = task;
                handler.postDelayed(task, this.target.loadingTime);
            }
        }
    }

}
