/*
 * Status listener that passes every status code unchanged to TapPayActivity.handleStateCode for
 * the bound activity.
 */
package app.glue;

import com.pririra.service.tappay.view.TapPayActivity;

public class TapPayCallback implements StatusListener {

    public final TapPayActivity activity;

    public TapPayCallback(TapPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatusChange(int statusCode) {
        TapPayActivity.handleStateCode(activity, statusCode);
    }
}
