/*
 * STAND-IN for an internal class of another OM SDK partner build (com.iab.omid.library.vungle),
 * which no served artifact has under these names. Only the members the tree's
 * com/iab/omid/library/vungle/walking/async and weakreference files call.
 */
package com.iab.omid.library.vungle.internal;

import com.iab.omid.library.vungle.adsession.AdSessionImpl;

import java.util.ArrayList;
import java.util.Collection;

public final class AdSessionRegistry {
    private static final AdSessionRegistry instance = new AdSessionRegistry();

    /** The live ad sessions. */
    public final ArrayList<AdSessionImpl> adSessions = new ArrayList<>();

    public static AdSessionRegistry getInstance() {
        return instance;
    }

    public Collection<AdSessionImpl> getAdSessions() {
        return adSessions;
    }
}
