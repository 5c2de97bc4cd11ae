/*
 * Wraps a CountDownTimer together with a pause flag, a listener and an integer index that callers
 * can use to tell timers apart. The timer is a ForwardingCountDownTimer that is given this object,
 * and pause, resume and isPaused all act on that one instance.
 */
package com.pririra.util;

import android.os.CountDownTimer;

import app.glue.ForwardingCountDownTimer;

public class IndexCountdownTimer {

    private CountDownTimer timer;
    private boolean paused;
    public TickListener listener;
    private int index;

    public IndexCountdownTimer(long millisInFuture, long countDownInterval) {
        this.timer = null;
        this.paused = false;
        this.listener = null;
        createTimer(millisInFuture, countDownInterval);
    }

    /**
     * Static setter that returns the value it stored.
     */
    public static boolean setPaused(IndexCountdownTimer indexCountdownTimer, boolean paused) {
        indexCountdownTimer.paused = paused;
        return paused;
    }

    public void pause() {
        if (null == this.timer) {
            return;
        }
        this.timer.cancel();
        this.paused = true;
    }

    public void resume() {
        if (null == this.timer) {
            return;
        }
        // CountDownTimer.start() begins a fresh countdown from the full duration, so resuming does
        // not continue from the time that was left.
        this.timer.start();
        this.paused = false;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int idx) {
        this.index = idx;
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void createTimer(long millisInFuture, long countDownInterval) {
        this.timer = new ForwardingCountDownTimer(this, millisInFuture, countDownInterval);
    }

    public interface TickListener {
        void onFinish();

        void onTick(long millisUntilFinished);
    }

}
