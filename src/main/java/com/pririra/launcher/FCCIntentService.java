/*
 * Receives intents on the IntentService worker thread and routes them by action. One action runs a
 * registration check that either reports a negative error code through the LauncherPririRa
 * singleton's sendResult or passes the token extra to its registration request. Another hands the
 * intent to a ServiceStartTask run on the main thread. Intents with any other action are dropped
 * without a result.
 */
package com.pririra.launcher;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pririra.util.DebugLog;

import app.glue.ServiceStartTask;
import app.glue.StringDecoder;

public class FCCIntentService extends IntentService{

    private static final String registerAction;
    private static final String unregisterAction;
    private static final String tokenExtra;
    private static final String dataExtra;
    private static final String serviceAction;

    /**
     * Android creates declared services through a no-argument constructor, so this one supplies
     * the worker thread name itself.
     */
    public FCCIntentService() {
        super(StringDecoder.decode(""));
    }

    public FCCIntentService(String name) {
        super(name);
    }

    private void handleRegistration(Context context, Intent intent) {
        DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));

        // The checks run in a fixed order, so an intent carrying both an error extra and an
        // unregistered extra reports -219, not -218. The token reaches the singleton only when
        // neither extra is present and a launcher registration exists.
        if (context == null || intent == null) {
            return;
        }

        String error = intent.getStringExtra(StringDecoder.decode(""));
        if (error != null) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            reportFailure(-219, StringDecoder.decode(""));
            return;
        }
        String unregistered = intent.getStringExtra(StringDecoder.decode(""));
        if (unregistered != null) {
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            reportFailure(-218, StringDecoder.decode(""));
            return;
        }

        if (!LauncherPririRa.getInstance().existLauncherRegistration()) {
            DebugLog.debug(StringDecoder.decode(""),StringDecoder.decode(""));
            reportFailure(-102, StringDecoder.decode(""));
            return;
        }
        String registrationToken = intent.getStringExtra(StringDecoder.decode(""));
        // init is called with the context right before the request on every call, so the singleton
        // has a context before it uses the token.
        LauncherPririRa.getInstance().init(context);
        LauncherPririRa.getInstance().requestFCCRegistration(registrationToken);
    }

    private void postToMainThread(Context context, Intent intent) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));

        final Context c = context;
        final Intent i = intent;
        // onHandleIntent runs on a background thread, so a Handler bound to the main Looper runs
        // the ServiceStartTask on the main thread. This method returns as soon as the task is
        // queued.
        final Handler serviceHandler = new Handler(Looper.getMainLooper());
        serviceHandler.post(new ServiceStartTask(this, c, i));
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        // The application context is passed on rather than the service, since an IntentService
        // stops itself once its intents are handled while a posted task may still hold the
        // context.
        Context context = getApplicationContext();

        if (intent == null) {
            return;
        }

        // Check action.
        String action = intent.getAction();
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + action);
        // Registration
        if (action.equals(StringDecoder.decode(""))) {
            handleRegistration(context, intent);
        } else  if (action.equals(StringDecoder.decode(""))) {
            postToMainThread(context, intent);
        }
    }

    /**
     * Failures go out through the same sendResult channel used for results, marked by a negative
     * code.
     */
    private void reportFailure(int errorCode, String message){
        LauncherPririRa.getInstance().sendResult(errorCode, message);
    }

    static {
        registerAction = StringDecoder.decode("");
        unregisterAction = StringDecoder.decode("");
        serviceAction = StringDecoder.decode("");

        // Parameter names and data names
        tokenExtra = StringDecoder.decode("");
        dataExtra = StringDecoder.decode("");
    }
}
