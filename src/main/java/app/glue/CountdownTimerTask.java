/*
 * A CountDownTimer used only as a delay: it ignores ticks and dismisses the given IPPrologueView
 * once millisInFuture has passed after start().
 */
package app.glue;

import android.os.CountDownTimer;

import com.pririra.service.callquest.infopush.IPPrologueView;

/**
 * CountDownTimer that dismisses the given IPPrologueView when it finishes
 */
public class CountdownTimerTask extends CountDownTimer {
    public final IPPrologueView view;

    public CountdownTimerTask(IPPrologueView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // do nothing
    }

    @Override
    public void onFinish()
    {
        this.view.dismiss();
    }
}
