/*
 * Posted by JsBridge.adFail, it passes a failure to the listener's onAdFailCode on the bridge
 * handler's thread.
 */
package com.fenravan.sdk.webbridge;

import com.mmc.common.AppLog;

public final class AdFailTask implements Runnable
{
    public final JsBridge bridge;
    public final String failReason;
    public final String adType;
    public final String jsonData;

    public AdFailTask(JsBridge bridge, String failReason, String adType, String jsonData) {
        this.bridge = bridge;
        this.failReason = failReason;
        this.adType = adType;
        this.jsonData = jsonData;
    }

    @Override
    public final void run()
    {
        AppLog.debug("bridge adFail : " + failReason);
        // The argument order differs from the constructor: adType comes before failReason here.
        bridge.listener.onAdFailCode(bridge.adView, bridge.adData.getId(), adType, failReason, jsonData);
    }
}
