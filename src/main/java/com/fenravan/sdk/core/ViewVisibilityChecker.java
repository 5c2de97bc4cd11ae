/*
 * Tracks how much of one view is on screen and reports changes to a VisibilityCallback. request
 * stores the view, runs a first check and registers a ScrollChangeListener once, which reruns
 * checkVisibility on every scroll; stop clears started and unregisters it. status (statusnone,
 * visible or hide) and lastPercent (-1 when none) carry state between checks: visible and hide
 * fire on transitions, and percent fires when the value changes. visibilityCallback must be set
 * before request, because checks call it without a null test.
 */
package com.fenravan.sdk.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mmc.common.LogUtil;

public final class ViewVisibilityChecker {
    public final Context context;
    public VisibilityCallback visibilityCallback;
    public View view;
    public boolean started = false;
    /**
     * -1 means no percent has been reported since the last hide, so the next visible check always
     * reports its percent.
     */
    public int lastPercent = -1;
    public ScrollChangeListener scrollListener;
    public ViewTreeObserver viewTreeObserver;
    public String status = "statusnone";
    public boolean enabled = true;

    public ViewVisibilityChecker(Context context) {
        this.context = context;
        LogUtil.debug("MraidScrollcheck init");
    }

    /**
     * Does nothing unless started. When the app is in the background or enabled is false, it
     * reports hide and percent 0; otherwise it measures the view. A null view or parent is only
     * logged, leaving status and lastPercent as they were.
     */
    public final void checkVisibility() {
        if (this.started) {
            if (!CommonUtils.isAppInBackground(this.context, "1") && enabled) {
                if (view != null) {
                    if (view.getParent() != null) {
                        Rect rect = new Rect();
                        ((View) view.getParent()).getHitRect(rect);
                        // False means no part of the view is on screen; rect is overwritten with
                        // the view's local visible area.
                        if (view.getLocalVisibleRect(rect)) {
                            if (view.isShown()) {
                                Rect visibleRect = new Rect();
                                view.getGlobalVisibleRect(visibleRect);
                                int width = visibleRect.width();
                                // Percent is visible global area over full size, truncated: a
                                // 300x250 view showing 300x125 gives 37500 * 100 / 75000 = 50. A
                                // zero-size view with zero visible area gives 0.0 / 0.0, which is
                                // NaN and casts to 0.
                                double visibleArea = (double) (width * visibleRect.height());

                                width = view.getWidth();
                                double totalArea = (double) (width * view.getHeight());

                                int areaPercent = (int) ((visibleArea * (double) 100) / totalArea);

                                LogUtil.info("MraidScrollcheck -> SHOW!!! [ VIEW : " + visibleArea + " / TOTAL" + totalArea + " ] / ( PER : " + areaPercent + "% )");
                                LogUtil.info("MraidScrollcheck status---> " + status);

                                if (areaPercent >= 0L) {
                                    // visible fires only on entering the visible state, not on
                                    // every scroll.
                                    if (!status.equals("visible")) {
                                        visibilityCallback.visible(areaPercent);
                                        status = "visible";
                                    }
                                } else if (!status.equals("hide")) {
                                    visibilityCallback.hide();
                                    visibilityCallback.percent(0);
                                    status = "hide";
                                }

                                // percent fires only when the value differs from the last check,
                                // so 50 followed by 50 is reported once.
                                if (lastPercent != areaPercent) {
                                    visibilityCallback.percent(areaPercent);
                                }

                                lastPercent = areaPercent;

                            } else {
                                LogUtil.info("MraidScrollcheck ---> checkView no show");
                                if (!"hide".equals(status)) {
                                    LogUtil.info("MraidScrollcheck ---> HIDE");
                                    visibilityCallback.hide();
                                    visibilityCallback.percent(0);
                                }

                                status = "hide";
                                // Resetting to -1 makes the next visible check report its percent
                                // even if it equals the one before the hide.
                                lastPercent = -1;
                            }
                        } else {
                            if (!"hide".equals(status)) {
                                visibilityCallback.hide();
                                visibilityCallback.percent(0);
                            }

                            status = "hide";
                            lastPercent = -1;
                        }
                    } else {
                        LogUtil.info("MraidScrollcheck ---> checkviewParent is null");
                    }
                } else {
                    LogUtil.info("MraidScrollcheck ---> checkview is null");
                }
            } else {
                LogUtil.info("MraidScrollcheck ---> checkView no show");
                LogUtil.info("MraidScrollcheck ---> HIDE");
                // This branch reports hide and percent 0 on every call, without the status guard
                // used in the other hide branches.
                visibilityCallback.hide();
                visibilityCallback.percent(0);
                status = "hide";
                lastPercent = -1;
            }
        } else {
            LogUtil.info("MraidScrollcheck ---> isStart is false");
        }
    }

    /**
     * Re-enables the checker and sets started before the first check, since checkVisibility
     * returns early otherwise; a null view stops tracking at once.
     */
    public final void request(View view) {
        LogUtil.debug("MraidScrollcheck request");
        this.view = view;
        enabled = true;

        LogUtil.debug("MraidScrollcheck check");
        started = true;

        if (this.view != null) this.checkVisibility();
        else {
            LogUtil.info("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            stop();
        }

        // The null test on viewTreeObserver keeps repeated requests from adding a second listener;
        // stop clears it so a later request registers again.
        if (viewTreeObserver == null && this.view != null) {
            LogUtil.debug("MraidScrollcheck viewTreeObserver OnScrollChangedListener");
            viewTreeObserver = this.view.getViewTreeObserver();
            this.scrollListener = new ScrollChangeListener(this);
            viewTreeObserver.addOnScrollChangedListener(this.scrollListener);
        }
    }

    /**
     * Clears started so later checks return early; when a view is set, it also unregisters the
     * scroll listener and clears both references so a later request registers afresh.
     */
    public final void stop() {
        LogUtil.debug("MraidScrollcheck stop");
        this.started = false;
        if (view != null) {
            viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.removeOnScrollChangedListener(this.scrollListener);
            LogUtil.debug("MraidScrollcheck viewTreeObserver removeOnScrollChangedListener");
            this.scrollListener = null;
            this.viewTreeObserver = null;

        }
    }


}
