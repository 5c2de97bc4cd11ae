/*
 * Holds one shared CallQuestPayloadHolder, created when this class loads and returned by the
 * static getter; the private constructor blocks other instances.
 */
package app.glue;

import com.pririra.service.callquest.CallQuestPayloadHolder;

public class CallQuestHolder {
    private static final CallQuestPayloadHolder instance = new CallQuestPayloadHolder();

    private CallQuestHolder() {

    }

    public static CallQuestPayloadHolder getInstance() {
        return instance;
    }
}
