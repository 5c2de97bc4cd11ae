/*
 * STAND-IN for the OM SDK partner build (IAB Open Measurement, package com.iab.omid.library.cjnet),
 * which Maven Central does not serve. Only the members com.fenravan.sdk calls, with the OMID
 * signatures; no measurement script runs. The session keeps its state and an event log.
 */
package com.iab.omid.library.cjnet.adsession.media;

public enum InteractionType {
    CLICK, INVITATION_ACCEPTED
}
