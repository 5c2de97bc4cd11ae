/*
 * Reports code 1 to the request's listener if one is set; ErrorReporter then sends state 0 only
 * when the body is non-empty.
 */
package com.fenravan.sdk.request;

import android.content.Context;

import com.mmc.common.LogUtil;

public final class SuccessRunnable implements Runnable {

    public final NetworkRequest request;

    public SuccessRunnable(NetworkRequest request, Context context, boolean keepAlive) {
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.listener != null) {
            LogUtil.debug("NETWORK_SUCCESS");
            this.request.listener.handleResult(1, this.request);
        }
    }
}
