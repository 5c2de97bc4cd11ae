/*
 * Backs an IndexCountdownTimer with an Android CountDownTimer, passing each tick to that timer's
 * listener. When the countdown ends, it marks the timer paused and then calls the listener's
 * onFinish.
 */
package app.glue;

import android.os.CountDownTimer;

import com.pririra.util.IndexCountdownTimer;

/**
 * Custom CountDownTimer class that sets paused flag in associated IndexCountdownTimer
 * and calls listener's onFinish
 */
public class ForwardingCountDownTimer extends CountDownTimer {
	public final IndexCountdownTimer timer;

    public ForwardingCountDownTimer(IndexCountdownTimer timer, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.timer = timer;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        timer.listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        // Paused is set before the listener runs, so code inside onFinish already sees the timer
        // as paused.
        IndexCountdownTimer.setPaused(timer, true);
        timer.listener.onFinish();
    }
}
