/*
 * STAND-IN for an internal class of another OM SDK partner build (com.iab.omid.library.vungle),
 * which no served artifact has under these names. Only the members the tree's
 * com/iab/omid/library/vungle/walking/async and weakreference files call.
 */
package com.iab.omid.library.vungle.walking.async;

import org.json.JSONObject;

import java.util.HashSet;

public abstract class PublishTask extends BaseAsyncTask {
    protected final HashSet<String> sessionIds;
    protected final JSONObject state;
    protected final long timestamp;

    public PublishTask(StateProvider stateProvider, HashSet<String> sessionIds, JSONObject state, long timestamp) {
        super(stateProvider);
        this.sessionIds = new HashSet<>(sessionIds);
        this.state = state;
        this.timestamp = timestamp;
    }
}
