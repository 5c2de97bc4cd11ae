package com.fenvano.lemp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.fenvano.lemp.malps.SlideFragmentActivity;
import com.fenvano.lemp.standin.AppServer;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.json.JSONTokener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the tests that run the app's jobs from a page: each test starts the app from the
 * manifest against the stand-in server (start page loaded), sends page requests through the
 * ldcc:/// bridge and reads the answers and the screens the app opens.
 */
@Config(shadows = {DeviceShadows.MediaScanner.class, DeviceShadows.PlayLocation.class},
        instrumentedPackages = DeviceShadows.PLAY_LOCATION)
public abstract class RunningAppTest {
    protected AppServer server;
    protected SlideFragmentActivity activity;

    @Before
    public void startApp() throws Exception {
        server = AppHost.startServer();
        AppHost.install(RuntimeEnvironment.getApplication());
        activity = (SlideFragmentActivity) AppHost.launch(RuntimeEnvironment.getApplication());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.run(() -> AppHost.current().fWebView.isLoaded(), 8000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Sends a page request and returns the answer script of its callback. */
    protected String call(String id, String param, String cb) throws Exception {
        AppHost.send(id, param);
        return answer(cb);
    }

    /** The "message" object of an answer script. */
    protected static JSONObject message(String script) throws Exception {
        int start = script.indexOf("{message:") + "{message:".length();
        return (JSONObject) new JSONTokener(script.substring(start)).nextValue();
    }

    /** Waits for the answer script of callback cb. */
    protected String answer(String cb) throws Exception {
        String mark = "{callback:\"" + cb + "\"}";
        Supplier<String> found = () -> {
            WebView view = AppHost.current().fWebView;
            return AppHost.lastScript(view).contains(mark) ? AppHost.lastScript(view) : null;
        };
        assertTrue("no answer to " + cb, AppHost.run(() -> found.get() != null, 5000));
        return found.get();
    }

    /** Waits for the next screen the app opened for a result. */
    protected ShadowActivity.IntentForResult startedForResult() throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        AppHost.run(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 5000);
        assertNotNull("no screen opened", started[0]);
        return started[0];
    }

    /** Waits for the next screen the app opened. */
    protected Intent started() throws Exception {
        Intent[] started = new Intent[1];
        AppHost.run(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null, 5000);
        assertNotNull("no screen opened", started[0]);
        return started[0];
    }

    /** The opened screen returns its result to the app. */
    protected void returnResult(ShadowActivity.IntentForResult opened, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(opened.intent, resultCode, data);
    }
}
