package com.bralavio.lemp.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.malps.SlideFragmentActivity;
import com.fenvano.lemp.standin.AppServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the platform job tests: the app started from the manifest (launcher activity, its
 * HomeFragment, start chain against the app server stand-in) with the start page loaded; a test
 * then sends a page's ldcc:/// request to the current fragment and reads the answer script.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RunningApp {
    protected AppServer server;
    protected SlideFragmentActivity activity;

    @Before
    public void startApp() throws Exception {
        server = AppHost.startServer();
        AppHost.install(RuntimeEnvironment.getApplication());
        activity = (SlideFragmentActivity) AppHost.launch(RuntimeEnvironment.getApplication());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runStart(8000));
        // the call-time service consent shown over the start page
        ((AlertDialog) ShadowDialog.getLatestDialog()).dismiss();
    }

    @After
    public void stopApp() {
        if (server != null) {
            server.stop();
        }
    }

    /** Sends a page request and returns the script that answered callback cb (page or popup). */
    protected String call(String id, String param, String cb) throws Exception {
        AppHost.send(id, param);
        return answer(cb);
    }

    /** Waits for the script that answers callback cb in the current page or its popup. */
    protected String answer(String cb) throws Exception {
        String mark = cb.equals("exception") ? "{callback:'exception'}" : "{callback:\"" + cb + "\"}";
        String[] found = new String[1];
        assertTrue("no answer " + cb, AppHost.run(() -> {
            for (WebView v : new WebView[]{AppHost.current().fWebView, AppHost.current().popupWebView}) {
                if (v != null && AppHost.lastScript(v).contains(mark)) {
                    found[0] = AppHost.lastScript(v);
                    return true;
                }
            }
            return false;
        }, 5000));
        return found[0];
    }

    /**
     * Waits for the activity start a plug-in makes and returns its intent; an intent for the
     * running launcher activity (CLEAR_TOP | SINGLE_TOP) reaches it as onNewIntent, as on a device.
     */
    protected Intent started() throws Exception {
        Intent[] next = new Intent[1];
        assertTrue("no activity started", AppHost.run(
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
        if (next[0].getComponent() != null && next[0].getComponent().getClassName().equals(activity.getClass().getName())) {
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, next[0]);
        }
        return next[0];
    }

    private Intent request;

    /**
     * The screen a plug-in opened for a result (a core activity): built from the intent it was
     * started with and set up, as the system would.
     */
    protected <T extends Activity> T opened(Class<T> screen) throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue("not opened: " + screen.getSimpleName(), AppHost.run(() -> {
            // activities started without a result are on the list too
            while ((next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next[0].intent.getComponent() != null && next[0].intent.getComponent().getClassName().equals(screen.getName())) {
                    return true;
                }
            }
            return false;
        }, 5000));
        request = next[0].intent;
        return Robolectric.buildActivity(screen, request).setup().get();
    }

    /** The result the opened screen finished with goes back to the plug-in that opened it. */
    protected void returnResult(Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** An outside app's answer to the intent a plug-in started for a result. */
    protected Intent startedForResult() throws Exception {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue("nothing started for a result", AppHost.run(
                () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null, 5000));
        return request = next[0].intent;
    }

    protected void answerStarted(int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
    }

    /** Sends a request that answers with no callback and runs the loopers until done. */
    protected void send(String id, String param, BooleanSupplier done) throws Exception {
        AppHost.send(id, param);
        assertTrue("not done: " + id, AppHost.run(done, 5000));
    }
}
