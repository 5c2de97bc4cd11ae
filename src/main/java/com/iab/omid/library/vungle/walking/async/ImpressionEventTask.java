/*
 * Publishes an ad session's state to matching sessions only when it differs from the state last
 * recorded. doInBackground compares the state and turns it into a string, and onPostExecute sends
 * that string to each registered session whose id is in the task's id set.
 */
package com.iab.omid.library.vungle.walking.async;

import android.text.TextUtils;

import com.iab.omid.library.vungle.adsession.AdSessionImpl;
import com.iab.omid.library.vungle.internal.AdSessionRegistry;
import com.iab.omid.library.vungle.utils.JsonUtils;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;

public class ImpressionEventTask extends PublishTask {
    /**
     * Walks every session in the registry and sends the script, with the task's timestamp, to
     * those whose id is in sessionIds. A null registry sends nothing.
     */
    private void dispatchImpressionEvent(String script) {
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            Iterator iterator = registry.getAdSessions().iterator();

            while(iterator.hasNext()) {
                AdSessionImpl session = (AdSessionImpl)iterator.next();
                if (this.sessionIds.contains(session.getAdSessionId())) {
                    session.getStatePublisher().publishStateUpdate(script, this.timestamp);
                }
            }
        }

    }

    @Override
    protected void onPostExecute(String script) {
        // A null result from doInBackground means the state was unchanged, so nothing is
        // dispatched.
        if (!TextUtils.isEmpty(script)) {
            this.dispatchImpressionEvent(script);
        }

        super.onPostExecute(script);
    }

    @Override
    protected String doInBackground(Object... params) {
        // Nothing to publish when the state has not changed
        if (JsonUtils.isEqual(this.state, this.stateProvider.getPreviousState())) {
            return null;
        } else {
            // Recording the state before returning makes the next task carrying an equal state
            // return null.
            this.stateProvider.setPreviousState(this.state);
            return this.state.toString();
        }
    }

    public ImpressionEventTask(BaseAsyncTask.StateProvider encoder, HashSet<String> topSet, JSONObject data, long nativeAdSessionPtr) {
        super(encoder, topSet, data, nativeAdSessionPtr);
    }
}
