/*
 * Holds one WVClientManager, created when the class loads, and returns that same instance from
 * getWebViewManager; the private constructor keeps the holder from being instantiated.
 */
package app.glue;

import android.annotation.SuppressLint;

import com.pririra.service.visualars.webview.WVClientManager;

@SuppressLint("StaticFieldLeak")
public class WebViewManagerHolder {
    private static final WVClientManager webViewManager = new WVClientManager();

    private WebViewManagerHolder() {
    }

    public static WVClientManager getWebViewManager() {
        return webViewManager;
    }

}
