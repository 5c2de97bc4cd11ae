/*
 * Delivers a failed request to its listener, mapping the reason to a result code: NETWORK_FAIL to
 * 2, TIMEOUT to 6, any other reason to 3.
 */
package com.fenravan.sdk.request;

import com.mmc.common.LogUtil;

public final class FailureRunnable implements Runnable {

    public final NetworkRequest request;
    public final String reason;
    public final boolean keepAlive;

    public FailureRunnable(NetworkRequest request, String reason, boolean keepAlive) {
        this.request = request;
        this.reason = reason;
        this.keepAlive = keepAlive;
    }

    @Override
    public final void run() {
        LogUtil.error("networkFail " + reason);
        // With no listener the failure is only logged; ErrorReporter handles all three codes alike
        // and sends state 1.
        if (request.listener != null) {
            if ("NETWORK_FAIL".equals(reason)) {
                request.listener.handleResult(2, this.request);
            } else if ("TIMEOUT".equals(reason)) {
                request.listener.handleResult(6, this.request);
            } else {
                request.listener.handleResult(3, this.request);
            }
        }
    }
}
