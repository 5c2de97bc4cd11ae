/*
 * Prints a page log message through AppLog on the thread of the handler it is posted to.
 */
package com.fenravan.sdk.webbridge;

import com.mmc.common.AppLog;

public final class BridgeLogTask implements Runnable {
    public final String message;
    public BridgeLogTask(String msg) {
        this.message = msg;
    }

    @Override
    public final void run()
    {
        AppLog.print(message);
    }
}
