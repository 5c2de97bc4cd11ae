package com.fenvano.lemp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenvano.lemp.standin.AppServer;
import com.pririra.standin.PririraStandInServer;
import com.zenrovel.pointhome.standin.PointHomeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host run of Start (not a test: Start runs it through JUnit so that Robolectric sets up the
 * app from the manifest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceShadows.MediaScanner.class, DeviceShadows.PlayLocation.class},
        instrumentedPackages = DeviceShadows.PLAY_LOCATION)
public class StartHost {

    @Test
    public void run() throws Exception {
        AppServer server = AppHost.startServer();
        PointHomeServer pointHome = PointHomeServer.start(PointHomeServer.PORT);
        PririraStandInServer pririra = new PririraStandInServer(18082);
        pririra.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppHost.install(app);
            Activity activity = AppHost.launch(app);
            AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
            if (consent != null && consent.isShowing()) {
                System.out.println("== dialog: " + dialog(consent) + " -> 확인");
                consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            boolean loaded = AppHost.run(() -> AppHost.current().fWebView.isLoaded(), 15000);
            AppHost.run(() -> false, 1000);
            System.out.println("== start chain, requests the app server got: " + server.requests());
            System.out.println("== start page " + (loaded ? "loaded" : "NOT loaded"));
            System.out.println("== screen:");
            System.out.print(AppHost.screen(activity));
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("== dialog: " + dialog((AlertDialog) ShadowDialog.getLatestDialog()));
            }

            String plugin = System.getProperty("start.plugin");
            if (plugin != null) {
                String before = AppHost.lastScript(AppHost.current().fWebView);
                System.out.println("== request: " + plugin + " " + System.getProperty("start.param"));
                AppHost.send(plugin, System.getProperty("start.param"));
                AppHost.run(() -> !AppHost.lastScript(AppHost.current().fWebView).equals(before)
                        || shadowOf(activity).peekNextStartedActivity() != null, 10000);
                AppHost.run(() -> false, 500);
                System.out.println("== answer: " + shadowOf(AppHost.current().fWebView).getLastEvaluatedJavascript());
                System.out.println("== last url: " + AppHost.lastUrl(AppHost.current().fWebView));
                Intent opened = shadowOf(activity).getNextStartedActivity();
                System.out.println("== screen opened: " + (opened == null ? "none" : opened + " " + opened.getExtras()));
            }
        } finally {
            server.stop();
            pointHome.stop();
            pririra.stop();
        }
    }

    private static String dialog(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return shadowOf(dialog).getTitle() + " / " + (message == null ? "" : message.getText());
    }
}
