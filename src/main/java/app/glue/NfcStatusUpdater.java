/*
 * Refreshes a TapPayActivity's page with its pending URL and whether the activity's own NFC
 * adapter is present and enabled. It then sends NFC feedback built from the same adapter state.
 * Nothing runs unless the web view, context, payload and pending URL are all non-null.
 */
package app.glue;

import android.webkit.WebView;

import com.pririra.network.LauncherNfcFeedbackHandler;
import com.pririra.service.tappay.view.TapPayActivity;

/**
 * Background runnable to update NFC ststus info & load into WebPage
 *
 */

public class NfcStatusUpdater implements Runnable
{
    public final TapPayActivity activity; 

    public NfcStatusUpdater(TapPayActivity activity) {
        this.activity = activity;        
    }

    @Override
    public void run()
    {
        // The pending URL is required because it is the base of the URL loaded below.
        if (TapPayActivity.getWebViewOf(activity) == null || TapPayActivity.getContextOf(activity) == null
                || TapPayActivity.getPayloadOf(activity) == null || TapPayActivity.getPendingUrlOf(activity) == null) {
            return;
        }

        // load new status on tap&pay web page
        WebView view = TapPayActivity.getWebViewOf(activity);
        view.loadUrl(StringDecoder.decode("") +
                TapPayActivity.getPendingUrlOf(activity) +
                StringDecoder.decode("") +
        		(TapPayActivity.getNfcAdapterOf(activity) != null
        				&& TapPayActivity.getNfcAdapterOf(activity).isEnabled()) +
        		StringDecoder.decode("")
                );

        String devstatus1 = StringDecoder.decode("");
        String devstatus2 = StringDecoder.decode("");        

        // devstatus1 changes only when an adapter exists, and devstatus2 changes only when that
        // adapter is also enabled.
        if (TapPayActivity.getNfcAdapterOf(activity) != null) {
            devstatus1 = StringDecoder.decode("");
            if (TapPayActivity.getNfcAdapterOf(activity).isEnabled()) {
                devstatus2 = StringDecoder.decode("");
            }            
        }
        
        LauncherNfcFeedbackHandler handler = new LauncherNfcFeedbackHandler(
        		TapPayActivity.getContextOf(activity), TapPayActivity.getPayloadOf(activity) );
        handler.setFeedbackData( 
        		StringDecoder.decode(""), 
        		StringDecoder.decode(""), 
        		StringDecoder.decode(""), 
        		StringDecoder.decode(""), 
        		StringDecoder.decode(""), 
        		StringDecoder.decode(""), 
        		"",
                devstatus1 +
                devstatus2 );

        handler.sendFeedback();
    }
}
