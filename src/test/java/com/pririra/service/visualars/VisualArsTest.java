package com.pririra.service.visualars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.pririra.launcher.LauncherLinker;
import com.pririra.launcher.LauncherConstants;
import com.pririra.service.tappay.view.TapPayActivity;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.textview.TVService;
import com.pririra.service.visualars.webview.WVClient;
import com.pririra.service.visualars.webview.WVIntentParser;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.service.visualars.webview.WVService;
import com.pririra.service.visualars.webview.jsg.WebViewBridge;
import com.pririra.util.ExecutorManager;

import app.glue.WebViewActionReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/** The in-call text and web overlays and the TapPay screen, started the way the SDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class VisualArsTest {

    private Application app;

    @Before
    public void offHookCall() {
        app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    // The web service started through LauncherLinker.runService as a push intent of the web type.
    private ServiceController<WVService> startWebService() {
        Intent push = new Intent().putExtra(WVIntentParser.KEY_TYPE, WVService.SERVICE_TYPE);
        assertTrue(new LauncherLinker(app).runService(push));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WVService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(WVService.class, started).create().startCommand(0, 1);
    }

    private static WindowManager.LayoutParams overlayParams() {
        return (WindowManager.LayoutParams) WVClient.getKeypadLayoutParams();
    }

    @Test
    public void webServiceStartedThroughTheLinkerShowsTheOverlayWithItsBridge() throws Exception {
        ServiceController<WVService> controller = startWebService();
        assertTrue(WVClient.isKeypadShown());
        assertNotNull(shadowOf(WVClient.getWebView()).getJavascriptInterface(WVClient.BRIDGE_NAME));
        // the session's thread stops at the SDK's hidden preference keys (LauncherLocalData.exists)
        idle(300);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(WVClient.isKeypadShown());
    }

    @Test
    public void webServiceWithoutAnOffHookCallEndsAtOnce() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        ServiceController<WVService> controller = startWebService();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(WVClient.isKeypadShown());
    }

    @Test
    public void bridgeMethodsMoveResizeProtectAndCloseTheOverlay() throws Exception {
        ServiceController<WVService> controller = startWebService();
        WebViewBridge bridge = (WebViewBridge) shadowOf(WVClient.getWebView()).getJavascriptInterface(WVClient.BRIDGE_NAME);
        idle(100);

        bridge.showView("120");
        bridge.adjustViewSize("300");
        idle(40);
        assertEquals(120, overlayParams().y);
        assertEquals(300, overlayParams().height);

        bridge.adjustView(10, 20, "true");
        idle(40);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        assertEquals(width * 10 / 100, overlayParams().x);
        assertEquals(height * 20 / 100, overlayParams().y);

        bridge.setCaptureOn();
        idle(40);
        assertTrue((overlayParams().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        bridge.setCaptureOff();
        idle(40);
        assertEquals(0, overlayParams().flags & WindowManager.LayoutParams.FLAG_SECURE);

        bridge.disableView();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(WVClient.isKeypadShown());
    }

    @Test
    public void refreshBroadcastReachesTheOverlayAndReloadsItsPage() throws Exception {
        startWebService();
        ((WVPayloadData) WVClient.getLaunchData()).setUrl("http://127.0.0.1:18085/page");
        WebViewActionReceiver receiver = (WebViewActionReceiver) shadowOf(app).getRegisteredReceivers().stream()
                .map(w -> w.broadcastReceiver).filter(r -> r instanceof WebViewActionReceiver).findFirst().get();
        app.sendBroadcast(new Intent(receiver.actionFilter).putExtra(receiver.extraKey, receiver.refreshCommand));
        idle(40);
        assertEquals("http://127.0.0.1:18085/page", shadowOf(WVClient.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void startNfcOpensThePaymentScreenWithTheCallsDataAndHoldsASecondRequestUntilItCloses() throws Exception {
        startWebService();
        WebViewBridge bridge = (WebViewBridge) shadowOf(WVClient.getWebView()).getJavascriptInterface(WVClient.BRIDGE_NAME);
        Object callData = WVClient.getLaunchData();

        bridge.startNFC(false, true, "M01", "T01", "");
        idle(300);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(TapPayActivity.class.getName(), launch.getComponent().getClassName());
        assertFalse(WVClient.isKeypadShown());

        ActivityController<TapPayActivity> controller = Robolectric.buildActivity(TapPayActivity.class, launch).setup();
        TapPayActivity screen = controller.get();
        assertSame(callData, TapPayActivity.getPayloadOf(screen));
        assertTrue(TapPayActivity.getPendingUrlOf(screen).startsWith(LauncherConstants.SDK_PAY_BASE_URL));
        assertTrue(shadowOf(TapPayActivity.getWebViewOf(screen)).getLastLoadedUrl().startsWith(TapPayActivity.getPendingUrlOf(screen)));

        bridge.startNFC(false, false, "M02", "T02", "");
        idle(300);
        assertNull(shadowOf(app).getNextStartedActivity());

        controller.pause().stop().destroy();
        idle(300);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewSessionGetsAnExecutorWhileTheStoppedSessionsReadStillRuns() throws Exception {
        ExecutorManager manager = ExecutorManager.getInstance();
        manager.createExecutorIfNeeded();
        CountDownLatch reading = new CountDownLatch(1);
        manager.getExecutor().execute(() -> {
            try {
                reading.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // the session stops: shut down, its read still blocked
        manager.shutdown();
        manager.createExecutorIfNeeded();
        try {
            manager.getExecutor().execute(() -> { });
        } finally {
            reading.countDown();
        }
    }

    @Test
    public void textServiceStopsAtTheHiddenWindowServiceName() throws Exception {
        Parcel parcel = Parcel.obtain();
        for (int i = 0; i < 11; i++) {
            parcel.writeString(i == 2 ? "127.0.0.1" : i == 3 ? "18085" : "v");
        }
        parcel.setDataPosition(0);
        TVPayloadData payload = TVPayloadData.CREATOR.createFromParcel(parcel);
        Intent intent = new Intent(app, TVService.class).putExtra(WVIntentParser.KEY_DATA, payload);
        // the overlay is shown on the main looper once the service's thread posts: during startCommand
        // or at the next idle, whichever comes first
        assertThrows(NullPointerException.class, () -> {
            Robolectric.buildService(TVService.class, intent).create().startCommand(0, 1);
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        });
    }
}
