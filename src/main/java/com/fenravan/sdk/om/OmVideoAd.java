/*
 * Reports a video ad's playback to the Open Measurement SDK through an ad session, its AdEvents
 * and its MediaEvents. createOmObjects builds the session through createAdSession, derives the
 * inherited adEvents and mediaEvents from it and registers the ad view. Every later callback reads
 * those shared fields and does nothing, or fails inside its own catch, when they are null.
 * onMediaUpdate stores skip, autoplay and position settings that notifyLoaded later turns into
 * VAST properties, so it must run first for them to apply. Each player callback forwards one media
 * event, and most failures go to reportSessionError as generic errors.
 */
package com.fenravan.sdk.om;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.cjnet.adsession.AdEvents;
import com.iab.omid.library.cjnet.adsession.AdSession;
import com.iab.omid.library.cjnet.adsession.AdSessionConfiguration;
import com.iab.omid.library.cjnet.adsession.AdSessionContext;
import com.iab.omid.library.cjnet.adsession.CreativeType;
import com.iab.omid.library.cjnet.adsession.ErrorType;
import com.iab.omid.library.cjnet.adsession.ImpressionType;
import com.iab.omid.library.cjnet.adsession.Owner;
import com.iab.omid.library.cjnet.adsession.Partner;
import com.iab.omid.library.cjnet.adsession.media.InteractionType;
import com.iab.omid.library.cjnet.adsession.media.MediaEvents;
import com.iab.omid.library.cjnet.adsession.media.PlayerState;
import com.iab.omid.library.cjnet.adsession.media.Position;
import com.iab.omid.library.cjnet.adsession.media.VastProperties;
import com.mmc.common.AppLog;

import java.util.Objects;

public final class OmVideoAd extends OmSessionManager {

    /**
     * Until onMediaUpdate replaces them, these give a non-skippable ad that does not autoplay,
     * with zero offset and no position, and notifyLoaded reads all four.
     */
    public boolean isSkip = false;
    public boolean isAutoPlay = false;
    public float skipOffset = 0.0f;
    public Position position = null;

    public OmVideoAd(Context context) {
        super(context);
        // The tag prefixes the session-creation logs, while the event methods below log with a
        // fixed prefix.
        tag = "OMVideo_native";
    }

    /**
     * Returns null in any of these cases: the inherited messages list is empty, reading its size
     * throws (for example when it is null, which raises NullPointerException), or the web view is
     * null. Exceptions raised while the session is built are also caught and leave it null.
     */
    @Override
    public final AdSession createAdSession(WebView publisherWebView) {
        AppLog.debug(tag + " getAdSession");

        LogHelper.appendAndLog(new StringBuilder(), tag, "  getVerificationScriptResource");
        AdSession adSession = null;
        try {
            AppLog.debug(tag + "  verificationScriptResources.size() : " + messages.size());
            if (messages.size() > 0) {
                AppLog.debug(tag + "  verificationScriptResources return true");
            } else {
                AppLog.debug(tag + "  verificationScriptResources return false");
                return adSession;
            }
        } catch (Exception e) {
            if (AppLog.isDebug) e.printStackTrace();
            return adSession;
        }

        try {
            // Partner details
            Partner omidPartner = Partner.createPartner("SamplePartner", "3.0.0");

            //Create Omid AdSessionContext
            AdSessionContext adSessionContext = null;
            AdSessionConfiguration adSessionConfiguration = null;
            // The context and configuration are built only when there is a web view, and otherwise
            // both stay null so the check below skips session creation.
            if (Objects.nonNull(publisherWebView)) {
                adSessionContext = AdSessionContext.createHtmlAdSessionContext(omidPartner, publisherWebView, "", "");
                //Create Omid AdSessionConfiguration
                CreativeType creativeType = CreativeType.VIDEO;
                ImpressionType impressionType = ImpressionType.BEGIN_TO_RENDER;
                Owner owner = Owner.NATIVE;
                // Declares a video creative whose impression counts when rendering begins, with
                // native ownership of both the impression and the media events.
                adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(creativeType, impressionType, owner, owner, false);
            }
            //Create Omid AdSession
            if (adSessionContext != null && adSessionConfiguration != null)
                adSession = AdSession.createAdSession(adSessionConfiguration, adSessionContext);

            AppLog.debug(tag + "  adSessionContext: " + adSessionContext);
            AppLog.debug(tag + "  adSessionConfiguration: " + adSessionConfiguration);
            AppLog.debug(tag + "  session : " + adSession);

        } catch (Exception e) {
            if (AppLog.isDebug) e.printStackTrace();
        }
        return adSession;
    }

    /**
     * The order of steps matters: the session must be stored before adEvents and mediaEvents are
     * created from it, and registerAdView runs last with the same web view. Nothing here is
     * caught, so an exception from the factory calls reaches the caller.
     */
    @Override
    public final void createOmObjects(WebView adWebView) {

        AppLog.debug(tag + "  createMoatObject");
        //AdSession and AdEvents Objects
        adSession = createAdSession(adWebView);
        adEvents = AdEvents.createAdEvents(adSession);
        //MediaEvents Object
        mediaEvents = MediaEvents.createMediaEvents(adSession);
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

        registerAdView(adWebView);
    }

    /**
     * Sends the media start event with the given duration and volume. NaN also fails the
     * greater-than test and becomes -1, while a duration of 12.5 is passed unchanged.
     */
    @Override
    public final void onViewportChanged(float issueVolume, float issueDuration) {

        AppLog.debug("OMVideo start");
        AppLog.debug("OMVideo volume : " + issueVolume);
        AppLog.debug("OMVideo duration : " + issueDuration);
        if (mediaEvents != null) {
            try {
                // A duration that is not positive is reported as unknown (-1)
                mediaEvents.start(!(issueDuration > 0.0f) ? -1f : issueDuration, issueVolume);
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }
    }

    /**
     * Reports the player state before the impression, so if that call throws, the impression is
     * skipped and the error goes to reportSessionError. Only adEvents is checked here, because
     * onPlayerStateChange checks mediaEvents itself.
     */
    @Override
    public final void recordImpression(PlayerState womadPlayerState) {
        AppLog.debug("OMVideo impression");
        if (adEvents != null) {
            try {
                onPlayerStateChange(womadPlayerState);
                adEvents.impressionOccurred();
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }
    }

    /**
     * Builds VAST properties from the fields set by onMediaUpdate. With isSkip true and skipOffset
     * 5.0, the skippable form gets that offset, and otherwise the offset is ignored. adEvents is
     * not null-checked, so without a session the call ends in the catch, where the error is only
     * printed in debug mode and is not reported to the session.
     */
    @Override
    public final void notifyLoaded() {
        AppLog.debug("OMVideo isSkip : " + isSkip);
        AppLog.debug("OMVideo isAutoPlay : " + isAutoPlay);
        AppLog.debug("OMVideo skipOffset : " + skipOffset);
        // A null position logs nothing here and is passed on as null.
        if (position == Position.MIDROLL)
            AppLog.debug("OMVideo position : MIDROLL");
        else if (position == Position.POSTROLL)
            AppLog.debug("OMVideo position : POSTROLL");
        else if (position == Position.PREROLL)
            AppLog.debug("OMVideo position : PREROLL");
        else if (position == Position.STANDALONE)
            AppLog.debug("OMVideo position : STANDALONE");
        try {
            if (isSkip) {
                VastProperties event = VastProperties.createVastPropertiesForSkippableMedia(skipOffset, isAutoPlay, position);
                adEvents.loaded(event);
            } else {
                VastProperties event = VastProperties.createVastPropertiesForNonSkippableMedia(isAutoPlay, position);
                adEvents.loaded(event);
            }
        } catch (Exception e) {
            if (AppLog.isDebug) e.printStackTrace();
        }
    }

    /**
     * Forwards the midpoint media event, so the midpoint is reported whenever onStart is invoked.
     */
    @Override
    public final void onStart() {
        AppLog.debug("OMVideo midpoint");
        if (mediaEvents != null) {
            try {
                mediaEvents.midpoint();
            } catch (Exception e) {
                reportSessionError(ErrorType.GENERIC, e.getMessage());
                if (AppLog.isDebug) e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the first-quartile media event.
     */
    @Override
    public final void onPause() {
        AppLog.debug("OMVideo firstQuartile");
        if (mediaEvents != null) {
            try {
                mediaEvents.firstQuartile();
            } catch (Exception e) {
                reportSessionError(ErrorType.GENERIC, e.getMessage());
                if (AppLog.isDebug) e.printStackTrace();
            }
        }

    }

    /**
     * Forwards the complete media event.
     */
    @Override
    public final void onResume() {
        AppLog.debug("OMVideo complete");
        if (mediaEvents != null) {
            try {
                mediaEvents.complete();
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }

    }

    /**
     * Forwards the pause media event.
     */
    @Override
    public final void onStop() {
        AppLog.debug("OMVideo pause");
        if (mediaEvents != null) {
            try {
                mediaEvents.pause();
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }
    }

    /**
     * Forwards the resume media event.
     */
    @Override
    public final void onClick() {
        AppLog.debug("OMVideo resume");
        if (mediaEvents != null) {
            try {
                mediaEvents.resume();
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }
    }

    /**
     * Forwards the skipped media event, and like the other callbacks it reports a failure as a
     * generic session error.
     */
    @Override
    public final void onSkip() {
        AppLog.debug("OMVideo skipped");
        if (mediaEvents != null) {
            try {
                mediaEvents.skipped();
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }
    }

    /**
     * Forwards the third-quartile media event.
     */
    @Override
    public final void onComplete() {
        AppLog.debug("OMVideo thirdQuartile");
        if (mediaEvents != null) {
            try {
                mediaEvents.thirdQuartile();
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }
    }

    /**
     * Forwards a user interaction of type CLICK.
     */
    @Override
    public final void onInit() {
        AppLog.debug("OMVideo click");
        if (mediaEvents != null) {
            try {
                mediaEvents.adUserInteraction(InteractionType.CLICK);
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }

    }

    /**
     * Unlike the callbacks it has no catch, so an exception from playerStateChange propagates to
     * the caller, and recordImpression relies on its own catch for that. A null or unlisted state
     * is still forwarded, just without a log line.
     */
    public final void onPlayerStateChange(PlayerState playerState) {
        AppLog.debug("OMVideo playerStateChange");
        if (playerState == PlayerState.COLLAPSED)
            AppLog.debug("OMVideo PlayerState : COLLAPSED");
        else if (playerState == PlayerState.EXPANDED)
            AppLog.debug("OMVideo PlayerState : EXPANDED");
        else if (playerState == PlayerState.FULLSCREEN)
            AppLog.debug("OMVideo PlayerState : FULLSCREEN");
        else if (playerState == PlayerState.MINIMIZED)
            AppLog.debug("OMVideo PlayerState : MINIMIZED");
        else if (playerState == PlayerState.NORMAL)
            AppLog.debug("OMVideo PlayerState : NORMAL");
        if (mediaEvents != null) {
            mediaEvents.playerStateChange(playerState);
        }
    }

    /**
     * Passes the volume through unchanged, with no range check.
     */
    @Override
    public final void onVolumeChanged(float vol) {
        AppLog.debug("OMVideo volumeChange : " + vol);
        if (mediaEvents != null) {
            try {
                mediaEvents.volumeChange(vol);
            } catch (Exception e) {
                if (AppLog.isDebug) e.printStackTrace();
                reportSessionError(ErrorType.GENERIC, e.getMessage());
            }
        }

    }

    /**
     * Only stores the values and sends nothing. A call made after notifyLoaded does not alter the
     * loaded event already sent.
     */
    @Override
    public final void onMediaUpdate(boolean _isSkip, float _skipOffset, Position pos, boolean _isAutoPlay) {
        isSkip = _isSkip;
        skipOffset = _skipOffset;
        position = pos;
        isAutoPlay = _isAutoPlay;
    }

}
