/*
 * Measures how much of a view is on screen, reports changes to a VisibilityCallback, and schedules
 * an ImpressionTask once at least half of the view is visible. requestCheck binds the view and
 * resets through checkDestroy. It then either checks at once or posts a CheckTask after
 * loadingTime ms, and registers a ScrollListener on the view's ViewTreeObserver. checkVisibility
 * keeps the last state as mStatus and viewPer and calls the listener only when that pair changes;
 * dropping below 50% or hiding cancels the pending impression through cancelImpression.
 * checkDestroy clears isStart, which turns checkVisibility into a no-op, drops the pending check
 * and detaches the scroll listener.
 */
package com.fenravan.sdk.core;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ViewabilityTracker {
    public final Context context;
    public final Handler impressionHandler;
    /**
     * Gates checkVisibility: requestCheck sets it after its reset, and checkDestroy clears it.
     */
    public boolean isStart;
    public Handler mHandler;
    public VisibilityCallback mListener;
    public View mView;
    public ScrollListener scrollChangedListener;
    public ViewTreeObserver viewTreeObserver;
    public CheckTask checkTask = null; // CheckTask 초기화
    /**
     * Pending runnable on impressionHandler; null means none is scheduled, which is the state
     * cancelImpression restores.
     */
    public ImpressionTask preImpressionTask;
    /**
     * Set when a check reaches 50% or more and cleared when a later check falls below it, so the
     * cancel log line appears only if an impression had been armed.
     */
    public boolean preImpressed;

    // 초기화 설정
    public boolean isAllowCheck;

    public ViewabilityTracker(Context context) {
        com.mmc.common.Logger.debug("va init");
        this.preImpressed = false;
        this.isStart = false;
        this.isAllowCheck = true;
        this.context = context;
        // mView and mHandler are still null here, so this call only clears isStart and checkTask
        // and removes no listener.
        checkDestroy();
        this.mView = null;
        // Handler() binds to the looper of the constructing thread, so the tracker must be built
        // on a thread with a looper, and impression tasks run on that thread.
        this.impressionHandler = new Handler();
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy_MM-dd-HH-mm-ss").format(Long.valueOf(new Date().getTime()));
    }

    public final void requestCheck(View v) {
        com.mmc.common.Logger.debug("va request");
        this.mView = v;
        com.mmc.common.Logger.debug("va check");
        isAllowCheck = true;
        // mView is already the new view, so checkDestroy detaches scrollChangedListener from that
        // view's observer and nulls viewTreeObserver; the block further down then registers a
        // fresh ScrollListener whenever the view is non-null.
        checkDestroy(); // 초기화
        // Must follow checkDestroy, which clears the flag; otherwise checkVisibility would return
        // immediately.
        isStart = true;
        mHandler = new Handler();

        if (mView != null) {
            // With the default 1000 the first check waits one second; once checkVisibility has
            // scheduled an impression with curTime at least loadingTime, loadingTime is 0 and
            // later requests check at once.
            if (loadingTime == 0) {
                checkVisibility(); // 가시성 확인
            } else {
                checkTask = new CheckTask(this);
                mHandler.postDelayed(checkTask, this.loadingTime);
            }
        } else {
            com.mmc.common.Logger.trace("va visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            checkDestroy();
        }

        // 스크롤 변화 리스너 설정
        if (viewTreeObserver == null && mView != null) {
            com.mmc.common.Logger.debug("va viewTreeObserver OnScrollChangedListener");
            viewTreeObserver = mView.getViewTreeObserver();
            scrollChangedListener = new ScrollListener(this);
            viewTreeObserver.addOnScrollChangedListener(scrollChangedListener);
        }
    }

    /**
     * curTime is the delay in ms before the impression task runs and loadingTime the delay before
     * the first check; checkVisibility subtracts the latter from the former, so the check wait
     * counts toward the impression wait.
     */
    public long curTime = 1000;
    public long loadingTime = 1000;
    /**
     * viewPer is -1 whenever no visible percentage is recorded; joined with mStatus it forms the
     * previous-state key compared in checkVisibility, starting as "none_-1".
     */
    public int viewPer = -1;
    public String mStatus = "none";


    // 노출체크
    public final void checkVisibility() {
        if (!this.isStart) {
            com.mmc.common.Logger.trace("va ---> isStart is false");
            return;
        }

        // The app in the background or isAllowCheck == false forces hide on every call. Unlike the
        // other hide paths, this one does not skip hide() when the view is already hidden.
        if (CommonUtils.isAppInBackground(this.context, "1") || !isAllowCheck) {
            com.mmc.common.Logger.trace("va ---> HIDE");
            mListener.hide();
            cancelImpression();
            this.mStatus = "hide";
            this.viewPer = -1;
            return;
        }
        int per = 0;
        if (this.mView != null) {
            if (this.mView.getParent() != null) {
                Rect rect = new Rect();
                View parent = (View) this.mView.getParent();
                parent.getHitRect(rect);
                // getLocalVisibleRect returns false when no part of the view is visible, which
                // falls through to the hide branch after this block.
                if (this.mView.getLocalVisibleRect(rect)) {
                    // isShown is false unless the view and all its ancestors are VISIBLE and
                    // attached to a window; then the hide branch below runs.
                    if (mView.isShown()) {
                        Rect rect2 = new Rect();
                        mView.getGlobalVisibleRect(rect2);
                        int visibleWidth = rect2.width();
                        double gold = rect2.height() * visibleWidth;
                        int width = mView.getWidth();
                        double totalArea = mView.getHeight() * width;
                        // Percent of the view's area inside its global visible rectangle,
                        // truncated: a 300x250 view with 300x125 visible gives 37500 / 75000 * 100
                        // = 50.
                        per = (int) ((100.0d * gold) / totalArea);
                        com.mmc.common.Logger.trace("va -> SHOW!!! [ VIEW : " + gold + " / TOTAL" + totalArea + " ] / ( PER : " + per + "% )");
                        String prestr = this.mStatus + "_" + viewPer; // 기존 스트링
                        String curStr = "visible_" + per; // 현재 퍼센트
                        com.mmc.common.Logger.trace("va status---> " + curStr);
                        com.mmc.common.Logger.trace("va oldstatus---> " + prestr);

                        // Only changes reach the listener: after "visible_50" another 50 is
                        // ignored, while 49 or 51 calls visible(); a first reading always differs
                        // from "none_-1" or "hide_-1".
                        if (!curStr.equals(prestr)) {
                            mListener.visible(per);

                            // 50% is the impression threshold, and each new percentage at or above
                            // it restarts the impression delay.
                            if (per >= 50) {
                                preImpressed = true;
                                com.mmc.common.Logger.trace("va --> IMP CATCH CURRENT TIME " + getCurrentTime() + " ( PER : " + per + "% )");

                                // cancelImpression leaves preImpressionTask null and mStatus
                                // "hide", so the test below always passes and a new task replaces
                                // any pending one; mStatus is set back to "visible" before
                                // returning.
                                cancelImpression();

                                if (preImpressionTask == null) {
                                    preImpressionTask = new ImpressionTask(this);
                                    com.mmc.common.Logger.debug("va berfore viewLoadingTime : 0");
                                    com.mmc.common.Logger.debug("va berfore viewLoadingTime impressionCheckTime: " + curTime);
                                    // With the defaults 1000 and 1000, curTime and loadingTime
                                    // both become 0, so the task runs at once and later requests
                                    // skip the check delay; with curTime 1500 the task waits 500
                                    // ms; if curTime is below loadingTime the delay is 0 and
                                    // loadingTime is kept.
                                    if (curTime >= loadingTime){
                                        curTime = curTime - loadingTime;
                                        loadingTime = 0;
                                    }else{
                                        curTime = 0;
                                    }
                                    com.mmc.common.Logger.debug("va viewLoadingTime : 0");
                                    com.mmc.common.Logger.debug("va viewLoadingTime impressionCheckTime: " + curTime);
                                    impressionHandler.postDelayed(preImpressionTask, curTime);
                                }
                            } else {
                                if (preImpressed) {
                                    com.mmc.common.Logger.trace("va ---------------------------------------> IMPRESSION CANCEL! ");
                                }
                                preImpressed = false;
                                cancelImpression();
                            }
                        }

                        this.mStatus = "visible";
                        this.viewPer = per;
                        return;
                    }

                    com.mmc.common.Logger.trace("va ---> checkView no show");
                    // hide() fires only on the transition into the hidden state, so repeated
                    // checks while hidden stay silent.
                    if (!"hide".equals(this.mStatus)) {
                        com.mmc.common.Logger.trace("va ---> HIDE");
                        this.mListener.hide();
                    }
                    cancelImpression();
                    this.mStatus = "hide";
                    this.viewPer = -1;
                    return;
                }

                if (!"hide".equals(this.mStatus)) {
                    this.mListener.hide();
                }

                cancelImpression();
                this.mStatus = "hide";
                this.viewPer = -1;
            } else {
                com.mmc.common.Logger.trace("va ---> checkviewParent is null");
            }
        } else {
            com.mmc.common.Logger.trace("va ---> checkview is null");
        }

    }

    // 노출 취소
    public final void cancelImpression() {
        // mStatus becomes "hide" even when nothing was pending, so a caller that stays visible
        // must write its own status afterwards.
        if (this.preImpressionTask != null) {
            com.mmc.common.Logger.trace("va IMPRESSION DESTROY");
            this.impressionHandler.removeCallbacks(this.preImpressionTask); // 핸들러에서 작업 취소
            this.preImpressionTask = null;
        }
        this.mStatus = "hide";
    }

    // 핸들러 념 정리
    public final void checkDestroy() {
        com.mmc.common.Logger.debug("va stop");
        // Clearing isStart first makes checkVisibility return at once until the next requestCheck.
        this.isStart = false;

        // checktask 및 check 핸들러 종료
        if (mHandler != null) {
            // Drops a delayed first check that has not run yet.
            mHandler.removeCallbacks(checkTask);
        }
        this.checkTask = null;
        this.mHandler = null;

        com.mmc.common.Logger.trace("checkView : " + mView);
        if (this.mView != null) {
            // The observer is read again from the view instead of the stored one, and the listener
            // reference is cleared so the next requestCheck registers a new one.
            this.viewTreeObserver = this.mView.getViewTreeObserver();
            this.viewTreeObserver.removeOnScrollChangedListener(scrollChangedListener);
            com.mmc.common.Logger.debug("va viewTreeObserver removeOnScrollChangedListener");
            this.scrollChangedListener = null;
            this.viewTreeObserver = null;
        }
    }
}
