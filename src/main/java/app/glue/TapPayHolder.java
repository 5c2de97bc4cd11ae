package app.glue;

import com.pririra.service.tappay.view.TapPayActivity;

/**
 * TapPay 화면 작업에 넘기는 값 (화면, 메시지, 횟수)
 */
public class TapPayHolder {
    public final TapPayActivity activity;
    public final String message;
    public final int count;

    public TapPayHolder(TapPayActivity activity, String message, int count) {
        this.activity = activity;
        this.message = message;
        this.count = count;
    }
}
