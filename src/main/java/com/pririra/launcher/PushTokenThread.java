/*
 * Background thread that fetches a Firebase Cloud Messaging token through a separately named
 * FirebaseApp. Callers take the shared instance from PushTokenThreadProvider and call init with a
 * context, registration info and a Handler. They then start the thread, and run calls
 * registrationFirebaseToken. The token result is delivered to a TokenCompleteListener built with
 * this thread, and the static getters return the fields that init stored on it. If init was never
 * called with a non-null context, no token is requested.
 */
package com.pririra.launcher;

import android.content.Context;
import android.os.Handler;

import com.pririra.util.DebugLog;
import com.pririra.util.FeedbackSender;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

import app.glue.PushTokenThreadProvider;
import app.glue.TokenCompleteListener;
import app.glue.StringDecoder;

public class PushTokenThread extends Thread {

    @SuppressWarnings("unused")
    private static final String firebaseAppId = StringDecoder.decode("");
    @SuppressWarnings("unused")
    private static final String firebaseApiKey = StringDecoder.decode("");
    @SuppressWarnings("unused")
    private static final String firebaseDatabaseUrl = StringDecoder.decode("");
    @SuppressWarnings("unused")
    private static final String firebaseAppName = StringDecoder.decode("");
    @SuppressWarnings("unused")
    private static final String firebaseProjectId = StringDecoder.decode("");
    @SuppressWarnings("unused")
    private static final String pushTokenTag = StringDecoder.decode("");

    /**
     * Set only by init and returned through the static getters; null until init succeeds.
     */
    private String registrationInfo = null;

    private Handler handler = null;

    private Context context = null;


    /**
     * Static accessors that return the private fields of the given instance. Each returns null
     * until init has run with a non-null context.
     */
    public static Context getContext(PushTokenThread pushTokenThread) {
        return pushTokenThread.context;
    }

    public static PushTokenThread getInstance() {
        return PushTokenThreadProvider.getPushTokenThread();
    }

    public static Handler getHandler(PushTokenThread pushTokenThread) {
        return pushTokenThread.handler;
    }

    public static String getRegistrationInfo(PushTokenThread pushTokenThread) {
        return pushTokenThread.registrationInfo;
    }

    /**
     * A null context returns at once and leaves any earlier context, registration info and handler
     * in place.
     */
    public void init(Context context, String registrationInfo, Handler handler) {
        if (context == null) {
            return;
        }

        this.context = context;
        this.registrationInfo = registrationInfo;
        this.handler = handler;

        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + this.registrationInfo);
    }

    public void registrationFirebaseToken() {
        if (context == null) {
            return;
        }

        FirebaseMessaging firebaseMessaging = null;
        FirebaseApp firebaseApp = null;

        try {
            firebaseApp = FirebaseApp.getInstance(StringDecoder.decode(""));
        } catch (Exception ignored) {
            // the named app does not exist yet, so it is created here
            try {
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();

                FirebaseOptions options = builder.setApplicationId(StringDecoder.decode(""))
                        .setApiKey(StringDecoder.decode(""))
                        .setDatabaseUrl(StringDecoder.decode(""))
                        .setGcmSenderId(StringDecoder.decode(""))
                        .setProjectId(StringDecoder.decode("")).build();

                // Registering the app under a name lets later calls find it through getInstance
                // instead of building it again.
                firebaseApp = FirebaseApp.initializeApp(context, options, StringDecoder.decode(""));
            } catch (Exception e) {
                DebugLog.printStack(e);

                // After the error report the method returns, so no token request is made on this
                // run.
                FeedbackSender.sendErrorReport(context, StringDecoder.decode(""), StringDecoder.decode("") + e.getMessage(), StringDecoder.decode(""));

                return;
            }
        }

        // Takes the messaging component bound to this named app rather than the default app.
        firebaseMessaging = firebaseApp.get(FirebaseMessaging.class);
        // getToken is asynchronous. This thread ends right after the call, and the listener runs
        // later, on the main thread by default.
        firebaseMessaging.getToken().addOnCompleteListener(new TokenCompleteListener(this));
    }

    @Override
    public void run() {
        // A Thread object can be started only once. Calling start again on the same instance
        // throws IllegalThreadStateException.
        registrationFirebaseToken();
    }
}
