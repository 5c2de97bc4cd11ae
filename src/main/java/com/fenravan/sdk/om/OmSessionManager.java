/*
 * Drives one Open Measurement session for an ad WebView. startOmRequest installs the message
 * handler, activates the library and fetches the measurement script. The fetch result returns
 * through ErrorReporter as a state message, which the handler turns into a SessionStarter call.
 * createOmObjects builds the session through the subclass's createAdSession, creates its AdEvents
 * and registers the view. notifyLoaded, recordImpression and reportSessionError then report to the
 * session, and finishSession ends it; each skips its work with a log line when its object is null.
 */
package com.fenravan.sdk.om;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.iab.omid.library.cjnet.Omid;
import com.iab.omid.library.cjnet.adsession.AdEvents;
import com.iab.omid.library.cjnet.adsession.AdSession;
import com.iab.omid.library.cjnet.adsession.ErrorType;
import com.fenravan.sdk.network.NetworkTask;
import com.fenravan.sdk.request.NetworkRequest;
import com.fenravan.sdk.webbridge.SessionStarter;
import com.mmc.common.LogUtil;

import java.util.ArrayList;

public abstract class OmSessionManager {

    /**
     * Called for states 0 and 1, so it must be set before those messages arrive; otherwise the
     * handler's call fails and is only logged.
     */
    public SessionStarter loadListener;

    public AdEvents adEvents;
    public AdSession adSession;
    /**
     * finishSession acts only while this is true; within this class it is only ever cleared.
     */
    public boolean sessionActive = false;
    public ArrayList messages;

    public com.iab.omid.library.cjnet.adsession.media.MediaEvents mediaEvents;

    public String tag = "MZ_OMCommon";
    public Context context;

    /**
     * Null until startOmRequest, so sendState drops any state sent before then.
     */
    public OmMessageHandler handler;

    public OmSessionManager(Context context) {
        adEvents = null;
        adSession = null;
        mediaEvents = null;
        messages = new ArrayList();
        this.context = null;
        this.handler = null;
        LogUtil.debug("OMCommon init");
        this.context = context;
        sessionActive = false;
        String version = Omid.getVersion();
        LogUtil.debug(tag + " appVersion : " + version);
    }

    public void onInit() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onSkip() {
    }

    public void onVolumeChanged(float volume) {
    }

    public void onComplete() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onClick() {
    }

    public void onMediaUpdate(boolean started, float volume, com.iab.omid.library.cjnet.adsession.media.Position mediaState, boolean auto) {
    }

    public void onViewportChanged(float width, float height) {
    }

    /**
     * Returns the session for the given view, or null; createOmObjects stores the result and
     * passes it straight to AdEvents.createAdEvents.
     */
    public abstract AdSession createAdSession(WebView webView);

    /**
     * Send OM state
     *
     * @param command state sent as the message's what
     */
    public final void sendState(final int command) {
        // With no handler the state is dropped. Codes in use: 0 for fetch success, 1 for fetch or
        // activation failure, 4 or 5 from finishSession.
        if (handler != null) {
            Message msg = new Message();
            msg.what = command;
            handler.sendMessage(msg);
        }
    }

    public final void requestScript(Context context) {
        LogUtil.debug(tag + "  requestOMSDK");

        Message requestMsg = new Message();
        // The request does not keep this Message; the ErrorReporter listener is what carries the
        // result back to this session.
        NetworkRequest request = new NetworkRequest(context, requestMsg);
        request.listener = new ErrorReporter(this);
        // The new Handler binds to the calling thread's Looper, so this must run on a thread that
        // has one.
        NetworkTask task = new NetworkTask(context, new Handler());
        task.execute(new NetworkRequest[]{request});
    }

    public void createOmObjects(WebView webView) {
        LogUtil.debug(tag + "  createMoatObject");
        // Both results are stored as returned, null included; the checks below only log, so later
        // reports find the nulls and skip themselves.
        adSession = createAdSession(webView);
        adEvents = AdEvents.createAdEvents(adSession);
        if (adEvents == null) {
            LogHelper.appendAndLog(new StringBuilder(), tag, "  createOmObject adEvents fail");
        } else {
            LogHelper.appendAndLog(new StringBuilder(), tag, "  createOmObject adEvents success");
        }
        if (adSession == null) {
            LogHelper.appendAndLog(new StringBuilder(), tag, "  createOmObject adSession fail");
        } else {
            LogHelper.appendAndLog(new StringBuilder(), tag, "  createOmObject adSession success");
        }
        registerAdView(webView);
    }

    public final void reportSessionError(ErrorType errorType, String message) {
        if (adSession != null) {
            adSession.error(errorType, message);
        }
        LogUtil.debug(tag + "  sessionError : " + message);
    }

    public void recordImpression(com.iab.omid.library.cjnet.adsession.media.PlayerState eventType) {
        LogHelper.appendAndLog(new StringBuilder(), tag, "  impression");
        AdEvents events = this.adEvents;
        // Set only after impressionOccurred returns, so the finally block logs fail for any
        // exception.
        boolean impressionSuccess = false;
        if (events != null) {
            try {
                events.impressionOccurred();
                impressionSuccess = true;
            } catch (Exception e) {
                if (LogUtil.debugEnabled) {
                    e.printStackTrace();
                }
            } finally {
                StringBuilder sb = new StringBuilder();
                sb.append("OMimpression ");
                sb.append(impressionSuccess ? "success" : "fail ");
                LogUtil.debug(sb.toString());
            }
        } else {
            LogUtil.debug("OMimpression fail ");
        }
    }

    public final void registerAdView(WebView view) {
        LogHelper.appendAndLog(new StringBuilder(), tag, "  registerAdView");
        AdSession currentSession = this.adSession;
        boolean regiSuccess = false;
        if (currentSession != null) {
            try {
                // An exception here is caught and logged as a failed registration; the session
                // field is left unchanged.
                currentSession.registerAdView(view);
                regiSuccess = true;
            } catch (Exception e) {
                if (LogUtil.debugEnabled) {
                    e.printStackTrace();
                }
            } finally {
                StringBuilder sb = new StringBuilder();
                sb.append(tag);
                sb.append("  registerAdView");
                sb.append(regiSuccess ? " success" : " fail");
                LogUtil.debug(sb.toString());
            }
        } else {
            LogHelper.appendAndLog(new StringBuilder(), tag, "  registerAdView fail");
        }
    }

    /**
     * Reports the ad as loaded through adEvents, and only logs a failure when adEvents is null.
     */
    public void notifyLoaded() {
        LogHelper.appendAndLog(new StringBuilder(), tag, "  loaded");
        AdEvents events = this.adEvents;
        boolean loadedSuccess = false;
        if (events != null) {
            try {
                LogUtil.debug(tag + "  loaded");
                events.loaded();
                loadedSuccess = true;
            } catch (Exception e) {
                if (LogUtil.debugEnabled) {
                    e.printStackTrace();
                }
            } finally {
                StringBuilder sb = new StringBuilder();
                sb.append(tag);
                sb.append("  loaded");
                sb.append(loadedSuccess ? " success" : " fail");
                LogUtil.debug(sb.toString());
            }
        } else {
            LogHelper.appendAndLog(new StringBuilder(), tag, "  loaded fail");
        }
    }

    public final void startOmRequest() {
        // Replaces any earlier handler and binds to the calling thread's Looper, before anything
        // below can send a state.
        this.handler = new OmMessageHandler(this);
        LogUtil.debug(tag + " request");
        LogUtil.debug(tag + " Version : " + Omid.getVersion());
        LogUtil.debug(tag + " isActive : " + Omid.isActive());
        messages = new ArrayList();
        try {
            // If activation or the script request throws IllegalArgumentException, state 1 is sent
            // as for a failed fetch, so the starter is still called; other exceptions reach the
            // caller.
            Omid.activate(context);
            requestScript(context);
        } catch (IllegalArgumentException e) {
            sendState(1);
            if (LogUtil.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    public final void finishSession() {
        LogHelper.appendAndLog(new StringBuilder(), tag, "  sessionFinish");
        // Clearing the flag first makes a second call a no-op, even when finishing fails.
        if (sessionActive) {
            this.sessionActive = false;
            boolean result = false;
            if (this.adSession != null) {
                try {
                    this.adSession.finish();
                    // The field is cleared only after finish returns; if finish throws, the
                    // session stays set and state 5 is sent.
                    this.adSession = null;
                    result = true;
                } catch (Exception e) {
                    if (LogUtil.debugEnabled) {
                        e.printStackTrace();
                    }
                } finally {
                    // Sent from finally so a state goes out either way, 4 on success and 5 on an
                    // exception; the handler takes no action for either.
                    sendState(result ? 4 : 5);
                }
                if (result) {
                    LogUtil.debug(tag + "  sessionFinish success");
                } else {
                    LogHelper.appendAndLog(new StringBuilder(), tag, "  sessionFinish fail");
                }
            } else {
                // With no session there is nothing to finish; state 4 is still sent, though the
                // log reports a failure.
                this.adSession = null;
                sendState(4);
                LogHelper.appendAndLog(new StringBuilder(), tag, "  sessionFinish fail");
            }
        }
    }
}
