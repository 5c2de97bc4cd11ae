/*
 * Posted by JsBridge.adMraid, it forwards type, status and JSON through the same onAdEvent
 * callback that AdEventTask uses, so listeners receive both alike.
 */
package com.fenravan.sdk.webbridge;

import com.mmc.common.AppLog;

public final class AdMraidTask implements Runnable
{

    public final JsBridge bridge;
    public final String type;
    public final String status;
    public final String jsonData;

    public AdMraidTask(JsBridge bridge, String type, String status, String jsonData) {
        this.bridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = jsonData;
    }

    @Override
    public final void run()
    {
        AppLog.debug("bridge onAdMraid : type " + type + " status " + status + " jsonDataString : " + jsonData);
        bridge.listener.onAdEvent(bridge.adView, bridge.adData.getId(), type, status, jsonData);
    }
}
