package com.pririra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;

import com.fenvano.lemp.AppHost;
import com.fenvano.lemp.standin.AppServer;
import com.pririra.standin.PririraStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/** The SDK started by the app itself: consent, then SlideFragmentActivity.initPririra from the PAR8000 page. */
@RunWith(RobolectricTestRunner.class)
public class AppStartPririraTest {

    private AppServer server;
    private PririraStandInServer pririra;
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    // on a device the default handler ends the app's process
    private final List<Throwable> died = new ArrayList<>();

    @Before
    public void startServers() throws Exception {
        server = AppHost.startServer();
        pririra = new PririraStandInServer(18082);
        pririra.start();
    }

    @After
    public void stopServers() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
        if (pririra != null) {
            pririra.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void agreedConsentAndThePar8000PageStartTheSdkAtServerConfigsAddressWithoutEndingTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.install(app);
        ShadowSettings.setCanDrawOverlays(true);
        AppHost.launch(app);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.runStart(8000));

        // the call-time service consent, agreed with the overlay already allowed
        assertEquals("개인정보 이용 동의", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(() -> true, 0); // the dialog's click handler runs from the main looper

        AppHost.current().fWebView.loadUrl("file:///android_asset/contents/PAR8000.html");
        assertTrue(AppHost.run(() -> pririra.requests().stream().anyMatch(r -> r.method.equals("GET") && r.path.equals("/")), 5000));
        // the agreement and the config's next step stop at the SDK's hidden preference keys
        AppHost.run(() -> false, 1000);
        assertEquals(List.of(), died);
    }
}
