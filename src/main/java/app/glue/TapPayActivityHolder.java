package app.glue;

import com.pririra.service.tappay.view.TapPayActivity;

public class TapPayActivityHolder {
    public final TapPayActivity activity;

    public TapPayActivityHolder(TapPayActivity activity) {
        this.activity = activity;
    }
}
