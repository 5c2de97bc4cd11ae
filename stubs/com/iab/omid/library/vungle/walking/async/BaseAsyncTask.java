/*
 * STAND-IN for an internal class of another OM SDK partner build (com.iab.omid.library.vungle),
 * which no served artifact has under these names. Only the members the tree's
 * com/iab/omid/library/vungle/walking/async and weakreference files call.
 */
package com.iab.omid.library.vungle.walking.async;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class BaseAsyncTask extends AsyncTask<Object, Void, String> {

    public interface StateProvider {
        JSONObject getPreviousState();

        void setPreviousState(JSONObject state);
    }

    public interface TaskListener {
        void onTaskFinished(BaseAsyncTask task);
    }

    protected final StateProvider stateProvider;
    private TaskListener listener;

    public BaseAsyncTask(StateProvider stateProvider) {
        this.stateProvider = stateProvider;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void start(ThreadPoolExecutor executor) {
        executeOnExecutor(executor);
    }

    /** Tells the listener (the serial executor) that this task is done, so the next one starts. */
    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onTaskFinished(this);
        }
    }
}
