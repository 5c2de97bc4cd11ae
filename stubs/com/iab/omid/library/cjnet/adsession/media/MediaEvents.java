/*
 * STAND-IN for the OM SDK partner build (IAB Open Measurement, package com.iab.omid.library.cjnet),
 * which Maven Central does not serve. Only the members com.fenravan.sdk calls, with the OMID
 * signatures; no measurement script runs. The session keeps its state and an event log.
 */
package com.iab.omid.library.cjnet.adsession.media;

import com.iab.omid.library.cjnet.adsession.AdSession;
import com.iab.omid.library.cjnet.adsession.Owner;

public final class MediaEvents {
    public final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    /** A null session gives no MediaEvents (the callers test for null). */
    public static MediaEvents createMediaEvents(AdSession adSession) {
        if (adSession == null) return null;
        if (adSession.configuration.mediaEventsOwner != Owner.NATIVE) throw new IllegalStateException("Cannot create MediaEvents for JavaScript AdSession");
        if (adSession.started) throw new IllegalStateException("AdSession is started");
        return new MediaEvents(adSession);
    }

    public void start(float duration, float mediaPlayerVolume) {
        if (mediaPlayerVolume < 0f || mediaPlayerVolume > 1f) throw new IllegalArgumentException("Invalid Media volume");
        adSession.record("start " + duration + " " + mediaPlayerVolume);
    }

    public void firstQuartile() { adSession.record("firstQuartile"); }

    public void midpoint() { adSession.record("midpoint"); }

    public void thirdQuartile() { adSession.record("thirdQuartile"); }

    public void complete() { adSession.record("complete"); }

    public void pause() { adSession.record("pause"); }

    public void resume() { adSession.record("resume"); }

    public void skipped() { adSession.record("skipped"); }

    public void volumeChange(float mediaPlayerVolume) {
        if (mediaPlayerVolume < 0f || mediaPlayerVolume > 1f) throw new IllegalArgumentException("Invalid Media volume");
        adSession.record("volumeChange " + mediaPlayerVolume);
    }

    public void playerStateChange(PlayerState playerState) {
        if (playerState == null) throw new IllegalArgumentException("PlayerState is null");
        adSession.record("playerStateChange " + playerState);
    }

    public void adUserInteraction(InteractionType interactionType) {
        if (interactionType == null) throw new IllegalArgumentException("InteractionType is null");
        adSession.record("adUserInteraction " + interactionType);
    }
}
