/*
 * Scroll callback that rechecks a ViewVisibilityChecker's view on each scroll; once the checker's
 * view is null it calls stop instead, which clears started so later checks return early.
 */
package com.fenravan.sdk.core;

import android.view.ViewTreeObserver;

import com.mmc.common.LogUtil;

public final class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {

    public final ViewVisibilityChecker checker;

    public ScrollChangeListener(ViewVisibilityChecker checker) {
        this.checker = checker;
    }

    @Override
    public final void onScrollChanged() {
        if (this.checker.view != null) {
            this.checker.checkVisibility();
        } else {
            LogUtil.info("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            this.checker.stop();
        }
    }

}
