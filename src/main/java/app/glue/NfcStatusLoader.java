/*
 * Works out the NFC status for a TapPayActivity and reports it two ways. It loads a URL built from
 * the given url and two flags into the activity's WebView, and it sends a feedback record with a
 * combined device status through LauncherNfcFeedbackHandler. It does nothing unless the web view,
 * context, payload and url are all non-null.
 */
package app.glue;

import android.nfc.NfcAdapter;
import android.webkit.WebView;

import com.pririra.network.LauncherNfcFeedbackHandler;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.util.StringUtils;

/**
 * Background task - loads current NFC status into WebView
 */
public class NfcStatusLoader implements Runnable {
    public final TapPayActivity activity;
    public final String url;
    
     public NfcStatusLoader(TapPayActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (TapPayActivity.getWebViewOf(activity) == null || TapPayActivity.getContextOf(activity) == null
                || TapPayActivity.getPayloadOf(activity) == null || url == null) {
            return;
        }

        // supported needs only a default adapter. cardReady also needs NFC enabled and card info
        // that is not blank and differs, ignoring case, from a decoded value.
        boolean supported = false;
        boolean cardReady = false;
        String devstatus1 = StringDecoder.decode("");
        String devstatus2 = StringDecoder.decode("");
        // getDefaultAdapter returns null on a device without NFC, which leaves both flags false
        // and both statuses at their starting values.
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(TapPayActivity.getContextOf(activity));

        if (nfcAdapter != null) {
            supported = true;
            devstatus1 = StringDecoder.decode("");
            if (nfcAdapter.isEnabled()) {
                // Example: with the adapter present and enabled and usable card info,
                // supported=true and cardReady=true. With blank card info, the result is true and
                // false.
                if (!StringUtils.isBlank(TapPayActivity.getPayloadOf(activity).getCardInfo()) &&
                        StringDecoder.decode("").equalsIgnoreCase(
                                TapPayActivity.getPayloadOf(activity).getCardInfo()) == false) {
                    devstatus2 = StringDecoder.decode("");

                    // card operation mode
                    cardReady = true;
                } else {
                    // card info is missing
                    devstatus2 = StringDecoder.decode("");
                }
            }
        }

        WebView view = TapPayActivity.getWebViewOf(activity);
        // The booleans are joined as text, so the URL contains the words true or false.
        view.loadUrl(StringDecoder.decode("") +
                url +
                StringDecoder.decode("") +
                supported +
                StringDecoder.decode("") +
                cardReady +
                StringDecoder.decode(""));

        LauncherNfcFeedbackHandler handler = new LauncherNfcFeedbackHandler(
            TapPayActivity.getContextOf(activity), TapPayActivity.getPayloadOf(activity) );
        // The last field joins the adapter status with the enabled-or-card status into one string.
        handler.setFeedbackData( 
            StringDecoder.decode(""), 
            StringDecoder.decode(""), 
            StringDecoder.decode(""), 
            "", 
            StringDecoder.decode(""), 
            StringDecoder.decode(""), 
            "",
            devstatus1 +  
            devstatus2 ); 

        handler.sendFeedback();    
    }
}
