/*
 * Shows each JavaScript alert as a short toast instead of a dialog and confirms it at once.
 * Console messages keep the default handling.
 */
package app.glue;

import android.content.Context;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * WebChromeClient that shows JavaScript alerts as toasts
 *
 */
public class WebChromeClientImpl extends WebChromeClient {
	private Toast mToast;
	private Context mContext;

	public WebChromeClientImpl(Context context){
		mContext = context;
	}
	
    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) 
    {
    	return super.onConsoleMessage(cm);
    }

    
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
    	// Cancelling the previous toast stops quick alerts from queuing, so only the newest
    	// message is shown.
    	if (mToast != null) {
    		mToast.cancel();
    	}
    	mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
    	mToast.show();
    	// Confirming and returning true tells the WebView the alert is handled, so the script
    	// resumes without a dialog.
    	result.confirm();
    	return true;
    }
}
