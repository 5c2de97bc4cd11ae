/*
 * Starts the OM ad session for the AdWebController reached through the holder's setupTask. Each
 * Verification becomes a verification script resource in omSession.messages. Once every entry
 * converts, it creates the OM objects for the WebView, starts the ad session once, and in api mode
 * "4" reports media setup and load before recording an impression. The final player-state change
 * for an OmVideoAd runs whatever happened earlier.
 */
package com.fenravan.sdk.webbridge;

import com.iab.omid.library.cjnet.adsession.VerificationScriptResource;
import com.iab.omid.library.cjnet.adsession.media.PlayerState;
import com.iab.omid.library.cjnet.adsession.media.Position;
import com.fenravan.sdk.om.LogHelper;
import com.fenravan.sdk.om.OmVideoAd;
import com.fenravan.sdk.verification.Verification;
import com.mmc.common.Logger;

import java.net.URL;

public final class SessionStarter {
    public final AdSessionHolder controller;

    public SessionStarter(AdSessionHolder controller) {
        this.controller = controller;
    }

    /**
     * Does nothing with OM unless verifications is non-empty and omSession exists. The OmVideoAd
     * step at the end still runs in that case.
     */
    public final void startSession() {
        AdWebController webController = this.controller.setupTask.controller;
        if (webController.verifications != null && webController.verifications.size() > 0 && webController.omSession != null && webController.verifications != null) {
            int i = 0;
            int size = webController.verifications.size();
            if (size > 0) {
                // The session setup in the first branch is reached only after every entry
                // converts. A null resource or an exception breaks out early, leaving the earlier
                // resources in messages and starting no session. For example, with three entries
                // and a malformed URL in the second, one resource is added and nothing starts.
                while (true) {
                    if (i >= size) {
                        // Builds the OM objects for the WebView and registers it as the ad view.
                        webController.omSession.createOmObjects(webController.webView);

                        // start the OM ad session only once; state 2 marks success, 3 marks failure
                        LogHelper.appendAndLog(new StringBuilder(), webController.omSession.tag, "  sessionStart");
                        // sessionActive is set before start() so a repeated call skips starting
                        // again, and it is cleared on failure so a later call can retry.
                        if (!webController.omSession.sessionActive) {
                            if (webController.omSession.adSession != null) {
                                try {
                                    webController.omSession.sessionActive = true;
                                    webController.omSession.adSession.start();
                                    webController.omSession.sendState(2);
                                    Logger.debug(webController.omSession.tag + "  sessionStart success");
                                } catch (Exception e) {
                                    if (Logger.debugMode) {
                                        e.printStackTrace();
                                    }
                                    LogHelper.appendAndLog(new StringBuilder(), webController.omSession.tag, "  sessionStart fail");
                                    webController.omSession.sessionActive = false;
                                    webController.omSession.sendState(3);
                                }
                            } else {
                                LogHelper.appendAndLog(new StringBuilder(), webController.omSession.tag, "  sessionStart fail");
                                webController.omSession.sessionActive = false;
                                webController.omSession.sendState(3);
                            }
                        }

                        if (webController.omSession != null) {
                            if ("4".equals(webController.adData.getApiMode())) {
                                // The skip flag needs both values to be "1". A null getter result
                                // throws here, and nothing in this method catches it.
                                boolean isSkipShow = webController.adData.getSkipBtnShow().equals("1")
                                        && webController.adData.getIsSkipForScript().equals("1");

                                boolean autoPlay = webController.adData.getAutoPlay().equals("1");

                                webController.omSession.onMediaUpdate(isSkipShow, webController.adData.getDurationForScript(), Position.PREROLL, autoPlay);
                                webController.omSession.notifyLoaded();
                            }
                            // The impression is recorded even when the session start above failed.
                            webController.omSession.recordImpression(PlayerState.NORMAL);
                        }
                        break;
                    }

                    Verification vo = (Verification) webController.verifications.get(i);
                    try {
                        URL url = new URL(vo.vendorUrl);
                        VerificationScriptResource verification = VerificationScriptResource.createVerificationScriptResourceWithParameters(vo.vendorKey, url, vo.vendorParams);
                        if (verification == null) {
                            break;
                        }

                        webController.omSession.messages.add(verification);
                        ++i;
                    } catch (Exception e) {
                        if (Logger.debugMode) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        // An instanceof test on a null omSession is false, so this step is skipped when there is
        // no session.
        if (webController.omSession instanceof OmVideoAd) {
            ((OmVideoAd) webController.omSession).onPlayerStateChange(PlayerState.NORMAL);
        }

    }
}
