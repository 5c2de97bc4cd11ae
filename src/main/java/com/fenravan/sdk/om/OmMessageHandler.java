/*
 * Delivers state messages sent by OmSessionManager.sendState to the session's SessionStarter, on
 * the thread whose Looper the handler was created on.
 */
package com.fenravan.sdk.om;

import android.os.Handler;
import android.os.Message;

import com.mmc.common.LogUtil;

import java.lang.ref.WeakReference;

public final class OmMessageHandler extends Handler {

    /**
     * Held weakly so a queued message does not keep the session alive; once the session is
     * collected, messages are dropped.
     */
    public final WeakReference sessionRef;

    public OmMessageHandler(OmSessionManager session) {
        sessionRef = new WeakReference(session);
    }

    @Override
    public final void handleMessage(Message msg) {
        OmSessionManager session = (OmSessionManager) sessionRef.get();
        if (session != null) {
            // Exceptions from the starter, including one caused by a null loadListener, are caught
            // and printed only when debug logging is on.
            try {
                int what = msg.what;
                // Only states 0 and 1 trigger an action; the others need no handling here.
                if (what == 0) {
                    session.loadListener.startSession();
                } else if (what == 1) {
                    session.loadListener.startSession();
                }
            } catch (Exception e) {
                if (LogUtil.debugEnabled) {
                    e.printStackTrace();
                }
            }
        }
    }
}
