/*
 * Posted by JsBridge.adSuccuss, it counts a success report and forwards it to the listener's
 * onAdSuccessCode.
 */
package com.fenravan.sdk.webbridge;

import com.mmc.common.AppLog;

public final class AdSuccessTask implements Runnable
{

    public final JsBridge bridge;
    public final String type;
    public final String status;
    public final String jsonData;

    public AdSuccessTask(JsBridge bridge, String type, String status, String jsonData) {
        this.bridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = jsonData;
    }

    @Override
    public final void run()
    {
        // The counter is incremented before logging, so the first success logs 1. It changes on
        // the handler thread that runs this task.
        bridge.successCount++;
        AppLog.debug("bridge adSuccuss : type " + type + " status " + status + " success_count " + bridge.successCount + " jsonDataString : " + jsonData);
        bridge.listener.onAdSuccessCode(bridge.adView, bridge.adData.getId(), type, status, jsonData);
    }
}
