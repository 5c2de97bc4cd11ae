/*
 * Sends a session's full state, as a string, to every registered session whose id is in the task's
 * id set. Unlike the impression task, it makes no comparison with a previous state, so each run
 * publishes.
 */
package com.iab.omid.library.vungle.walking.async;

import com.iab.omid.library.vungle.adsession.AdSessionImpl;
import com.iab.omid.library.vungle.internal.AdSessionRegistry;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class SessionEventTask extends PublishTask {
    /**
     * Uses publishState rather than publishStateUpdate, with the task's timestamp. A null registry
     * sends nothing.
     */
    private void dispatchSessionEvent(String script) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            Iterator iterator = registry.getAdSessions().iterator();

            while(iterator.hasNext()) {
                AdSessionImpl session = (AdSessionImpl)iterator.next();
                if (this.sessionIds.contains(session.getAdSessionId())) {
                    session.getStatePublisher().publishState(script, this.timestamp);
                }
            }
        }

    }

    @Override
    protected void onPostExecute(String script) {
        this.dispatchSessionEvent(script);
        super.onPostExecute(script);
    }

    @Override
    protected String doInBackground(Object... params) {
        // Always returns the string, so onPostExecute always dispatches.
        return this.state.toString();
    }

    public SessionEventTask(BaseAsyncTask.StateProvider encoder, HashSet<String> topSet, JSONObject data, long nativeAdSessionPtr) {
        super(encoder, topSet, data, nativeAdSessionPtr);
    }
}
