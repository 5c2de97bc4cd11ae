/*
 * Maps a request result code to a session state: code 1 with a non-empty response sends 0, code 1
 * with a null or empty one sends nothing, and any other code sends 1.
 */
package com.fenravan.sdk.om;

import com.fenravan.sdk.request.NetworkRequest;

public final class ErrorReporter {

    public final OmSessionManager session;

    public ErrorReporter(OmSessionManager session) {
        this.session = session;
    }

    public final void handleResult(int i, NetworkRequest networkRequest) {
        if (i == 1) {
            Object obj = networkRequest.response;
            if (obj != null && !"".equals(String.valueOf(obj))) {
                this.session.sendState(0);
                return;
            }
            return;
        }
        this.session.sendState(1);
    }
}
