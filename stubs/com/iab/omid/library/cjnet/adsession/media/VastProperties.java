/*
 * STAND-IN for the OM SDK partner build (IAB Open Measurement, package com.iab.omid.library.cjnet),
 * which Maven Central does not serve. Only the members com.fenravan.sdk calls, with the OMID
 * signatures; no measurement script runs. The session keeps its state and an event log.
 */
package com.iab.omid.library.cjnet.adsession.media;

public final class VastProperties {
    public final boolean isSkippable;
    public final float skipOffset;
    public final boolean isAutoPlay;
    public final Position position;

    private VastProperties(boolean isSkippable, float skipOffset, boolean isAutoPlay, Position position) {
        this.isSkippable = isSkippable;
        this.skipOffset = skipOffset;
        this.isAutoPlay = isAutoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean isAutoPlay, Position position) {
        if (position == null) throw new IllegalArgumentException("Position is null");
        return new VastProperties(true, skipOffset, isAutoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean isAutoPlay, Position position) {
        if (position == null) throw new IllegalArgumentException("Position is null");
        return new VastProperties(false, 0f, isAutoPlay, position);
    }

    @Override
    public String toString() {
        return (isSkippable ? "skippable " + skipOffset : "nonskippable") + " " + (isAutoPlay ? "autoplay" : "click") + " " + position;
    }
}
