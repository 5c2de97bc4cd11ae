/*
 * Exposes ad callbacks to a page's JavaScript, which calls them on a WebView background thread.
 * Each annotated method posts a task to the handler, so listener callbacks and logging run on that
 * handler's thread. The tasks read the bridge's public listener, view and ad data, and
 * AdSuccessTask updates successCount. javascriptCall goes the other way, building a javascript:
 * URL that is posted to load in a web view.
 */
package com.fenravan.sdk.webbridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenravan.sdk.core.CommonUtils;
import com.mmc.common.AppLog;
import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;
import com.mmc.man.view.AdManView;

public final class JsBridge {

    public final Context context;
    public final AdListener listener;
    public final AdManView adView;
    public final AdData adData;
    public final Handler handler;
    public final WebView webView;
    public String protocolVersion;
    public String adId;
    public int successCount;

    /**
     * The AdSessionHolder is kept as the AdListener. protocolVersion starts at "1" and is passed
     * to the background check in adForegroundCheck.
     */
    public JsBridge(Context context, Handler handler, AdData adData, AdManView adView, WebView webView, AdSessionHolder listener) {
        this.context = context;
        this.listener = listener;
        this.adView = adView;
        this.adData = adData;
        this.handler = handler;
        this.webView = webView;
        this.protocolVersion = "1";
        this.successCount = 0;
    }

    /**
     * The page calls these methods by their Java names, including adSuccuss, so renaming one
     * breaks the page's calls.
     */
    @JavascriptInterface
    public void adSuccuss(String type, String status, String jsonDataString) {
        handler.post(new AdSuccessTask(this, type, status,jsonDataString));
    }

    @JavascriptInterface
    public void adFail(String type, String failMessage, String jsonDataString) {
        // failMessage and type trade places here because AdFailTask takes the reason first.
        handler.post(new AdFailTask(this, failMessage, type, jsonDataString));
    }

    /**
     * Unlike the other entry points, the background check and the onAdEvent call in the background
     * branch run directly on the calling JavaScript thread. Only the foreground reply is posted to
     * the handler.
     */
    @JavascriptInterface
    public void adForegroundCheck(String jsonName, String jsonRegionName , String jsonDataString) {
        boolean rvs_backBoolean = CommonUtils.isAppInBackground(context, protocolVersion);
        AppLog.debug("bridge adForegroundCheck : type " + jsonName + " status " + jsonRegionName + " jsonDataString : " + jsonDataString);
        if (!rvs_backBoolean){
            AppLog.debug("bridge adForegroundCheck : foreground ");
            handler.post(new ForegroundReturnTask(this));
        }else{
            AppLog.debug("bridge adForegroundCheck : background ");
            listener.onAdEvent(adView, adData.getId(), "app_lifecycle_back", "5000", jsonDataString);
        }
    }

    @JavascriptInterface
    public void adEvent(String type, String status, String jsonDataString) {
        handler.post(new AdEventTask (this, type, status, jsonDataString));
    }

    @JavascriptInterface
    public void adMraid(String type, String status, String jsonDataString)
    {
        handler.post(new  AdMraidTask(this, type, status, jsonDataString));
    }

    /**
     * type and consoleTag are ignored, and only the message is printed.
     */
    @JavascriptInterface
    public void adLog(String type , String consoleTag , String logMessage)
    {
        handler.post(new  BridgeLogTask(logMessage));
    }

    /**
     * The handler and view come from the caller rather than the bridge's own fields, and nothing
     * is posted for a null view. With no arguments the script is javascript:f(), and with one it
     * is javascript:f('a').
     */
    @JavascriptInterface
    public void javascriptCall(Handler handler, WebView view, String functionName, String... args) {
        int argsCount = args.length;
        StringBuilder script = new StringBuilder();
        script.append("javascript:");

        if (argsCount == 0) {
            script.append(functionName + "()");
        } else if (argsCount == 1) {
            script.append(functionName + "('" + args[0] + "')");
        } else {
            // The first argument opens the call, each middle one closes the previous quote and
            // opens the next, and the last closes the call, so f with a, b, c gives
            // javascript:f('a', 'b', 'c').
            for (int j = 0; j < argsCount; j++) {
                if (j == 0) {
                    script.append(functionName + "('" + args[j] + "', '");
                } else if (j == argsCount - 1) {
                    script.append(args[j] + "')");
                } else {
                    script.append(args[j] + "', '");
                }
            }
        }

        if(view != null) {
            handler.post(new JavascriptCallTask(script, view));
        }
    }
}
