/*
 * Forwards an ad event from the page to the bridge's AdListener together with the ad's id.
 * JsBridge.adEvent posts it to the bridge handler, so the listener runs on that handler's thread.
 */
package com.fenravan.sdk.webbridge;

import com.mmc.common.AppLog;

public final class AdEventTask implements Runnable {
    public final JsBridge bridge;
    public final String type;
    public final String status;
    public final String jsonData;
    public AdEventTask(JsBridge bridge, String type, String status,String jsonData) {
        this.bridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = jsonData;
    }

    @Override
    public final void run()
    {
        AppLog.debug("bridge onAdEvent : type " + type + " status " + status + " jsonDataString : " + jsonData);
        // A click is also logged as a C_BRIGE event.
        if("adclick".equals(type))AppLog.event("C_BRIGE");
        // Listener, view and ad data are read from the bridge when the task runs, not when it is
        // built.
        bridge.listener.onAdEvent(bridge.adView, bridge.adData.getId(), type, status, jsonData);
    }
}
