/*
 * STAND-IN for an internal class of another OM SDK partner build (com.iab.omid.library.vungle),
 * which no served artifact has under these names. Only the members the tree's
 * com/iab/omid/library/vungle/walking/async and weakreference files call.
 */
package com.iab.omid.library.vungle.publisher;

/** Keeps the last full state and the last state update published to the session, with their times. */
public final class AdSessionStatePublisher {
    public String state;
    public long stateTimestamp;
    public String stateUpdate;
    public long stateUpdateTimestamp;

    public void publishState(String state, long timestamp) {
        this.state = state;
        this.stateTimestamp = timestamp;
    }

    public void publishStateUpdate(String stateUpdate, long timestamp) {
        this.stateUpdate = stateUpdate;
        this.stateUpdateTimestamp = timestamp;
    }
}
