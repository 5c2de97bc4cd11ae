/*
 * Reports result code 5 to the request's listener; the context passed in is not kept.
 */
package com.fenravan.sdk.request;

import android.content.Context;

public final class NullResponseRunnable implements Runnable {

    public final NetworkRequest request;

    public NullResponseRunnable(NetworkRequest request, Context context) {
        this.request = request;
    }

    @Override
    public final void run() {
        this.request.listener.handleResult(5, this.request);
    }
}
