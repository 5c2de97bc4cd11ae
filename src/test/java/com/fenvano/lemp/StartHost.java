package com.fenvano.lemp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.fenvano.lemp.standin.AppServer;
import com.google.firebase.messaging.RemoteMessage;
import com.pririra.standin.PririraStandInServer;
import com.velsavio.ldcc.wave.downstream.WaveService;
import com.velsavio.ldcc.wave.standin.PushServerStandIn;
import com.velsavio.ldcc.wave.util.DeviceInfoManager;
import com.zenrovel.pointhome.standin.PointHomeServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        PushServerStandIn push = PushServerStandIn.start(18083);
        try {
            Application app = RuntimeEnvironment.getApplication();
            AppHost.install(app);
            // Firebase hands a fresh install its token
            Robolectric.buildService(WaveService.class).create().get().onNewToken("host-fcm-token");
            Activity activity = AppHost.launch(app);
            AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
            if (consent != null && consent.isShowing()) {
                System.out.println("== dialog: " + dialog(consent) + " -> 확인");
                consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            boolean loaded = AppHost.runStart(15000);
            AppHost.run(() -> false, 1000);
            System.out.println("== start chain, requests the app server got: " + server.requests());
            System.out.println("== start page " + (loaded ? "loaded" : "NOT loaded"));
            System.out.println("== screen:");
            System.out.print(AppHost.screen(activity));
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                System.out.println("== dialog: " + dialog((AlertDialog) ShadowDialog.getLatestDialog()));
            }

            for (int i = 0; System.getProperty("start.plugin." + i) != null; i++) {
                String plugin = System.getProperty("start.plugin." + i), param = System.getProperty("start.param." + i);
                String before = AppHost.lastScript(AppHost.current().fWebView);
                System.out.println("== request: " + plugin + " " + param);
                AppHost.send(plugin, param);
                AppHost.run(() -> !AppHost.lastScript(AppHost.current().fWebView).equals(before)
                        || shadowOf(activity).peekNextStartedActivity() != null, 10000);
                AppHost.run(() -> false, 500);
                System.out.println("== answer: " + shadowOf(AppHost.current().fWebView).getLastEvaluatedJavascript());
                System.out.println("== last url: " + AppHost.lastUrl(AppHost.current().fWebView));
                Intent opened = shadowOf(activity).getNextStartedActivity();
                System.out.println("== screen opened: " + (opened == null ? "none" : opened + " " + opened.getExtras()));
            }

            String pushData = System.getProperty("start.push");
            if (pushData != null) {
                deliverPush(app, push, new JSONObject(pushData));
            }
        } finally {
            server.stop();
            pointHome.stop();
            pririra.stop();
        }
    }

    /**
     * Hands the data message to WaveService as Firebase does (twice: the second is a repeat), then
     * taps the notification it leads to, and prints what the store, the push stand-in and the
     * page got.
     */
    private static void deliverPush(Application app, PushServerStandIn push, JSONObject data) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("host@fcm");
        for (java.util.Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            message.addData(key, data.getString(key));
        }
        for (int i = 0; i < 2; i++) {
            System.out.println("== FCM message: " + data);
            Robolectric.buildService(WaveService.class).create().get().onMessageReceived(message.build());
            AppHost.run(() -> false, 500);
        }
        String docId = data.optString("doc_id");
        System.out.println("== stored: MESSAGE_INFO rows " + DeviceInfoManager.getInstance(app).countEntries("MESSAGE_INFO")
                + ", state of " + docId + " = " + DeviceInfoManager.getInstance(app).getMessageState(docId));
        System.out.println("== push server receipts: " + push.receipts());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("== notification: " + notification.extras.getString(Notification.EXTRA_TITLE) + " -> tap");
            notification.contentIntent.send();
            AppHost.run(() -> false, 1000);
            System.out.println("== push server opens: " + push.opens());
            Intent launch = shadowOf(app).getNextStartedActivity();
            if (launch != null) {
                System.out.println("== started: " + launch.getComponent().getClassName() + " " + launch.getExtras());
            }
        }
    }

    private static String dialog(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return shadowOf(dialog).getTitle() + " / " + (message == null ? "" : message.getText());
    }
}
