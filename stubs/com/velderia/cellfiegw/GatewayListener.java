/*
 * STAND-IN for com.velderia.cellfiegw.GatewayListener of the vendor pay-gateway SDK (not in the
 * tree, not served by Maven Central): the answer callbacks HttpPostHandler calls.
 */
package com.velderia.cellfiegw;

import com.velderia.cellfiegw.proxy.HostMessage;

public interface GatewayListener {
    void onFailure(HostMessage code);

    void msgResponse(Object response);
}
