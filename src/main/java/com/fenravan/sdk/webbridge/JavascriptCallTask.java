/*
 * Loads a javascript: URL into a web view, which runs the script in the page.
 * JsBridge.javascriptCall builds the script and posts this task to a handler.
 */
package com.fenravan.sdk.webbridge;

import android.webkit.WebView;

import com.fenravan.sdk.core.ErrorLogger;
import com.mmc.common.AppLog;

public final class JavascriptCallTask implements Runnable {
    public final StringBuilder script;
    public final WebView view;
    public JavascriptCallTask(StringBuilder script, WebView view) {
        this.script = script;
        this.view = view;
    }

    @Override
    public final void run()
    {
        try {
            // An empty script or a null view loads nothing. Any exception goes to ErrorLogger
            // instead of escaping onto the handler's thread.
            if (!"".equals(script.toString())) {
                AppLog.debug("bridge javascriptCall : " + script.toString());
                if(view != null) {
                    view.loadUrl(script.toString());
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e, new StringBuilder("bridge javascriptCall : "));
        }
    }
}
