/*
 * Posted when adForegroundCheck finds the app in the foreground, it calls the page's
 * bridgeCallForegroundReturn function.
 */
package com.fenravan.sdk.webbridge;

import android.os.Handler;

public final class ForegroundReturnTask implements Runnable {
    public final JsBridge bridge;
    public ForegroundReturnTask(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run()
    {
        Handler rvs_handler = new Handler();
        // The function name is also its only argument, so the loaded script is
        // javascript:bridgeCallForegroundReturn('bridgeCallForegroundReturn').
        bridge.javascriptCall(rvs_handler, bridge.webView, "bridgeCallForegroundReturn","bridgeCallForegroundReturn" );
    }
}
