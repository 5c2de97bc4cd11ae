/*
 * STAND-IN for an internal class of another OM SDK partner build (com.iab.omid.library.vungle),
 * which no served artifact has under these names. Only the members the tree's
 * com/iab/omid/library/vungle/walking/async and weakreference files call.
 */
package com.iab.omid.library.vungle.adsession;

import com.iab.omid.library.vungle.publisher.AdSessionStatePublisher;

import java.util.UUID;

public final class AdSessionImpl {
    private final String adSessionId = UUID.randomUUID().toString();
    private final AdSessionStatePublisher statePublisher = new AdSessionStatePublisher();

    public String getAdSessionId() {
        return adSessionId;
    }

    public AdSessionStatePublisher getStatePublisher() {
        return statePublisher;
    }
}
