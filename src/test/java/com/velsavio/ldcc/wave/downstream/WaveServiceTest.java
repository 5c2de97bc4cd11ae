package com.velsavio.ldcc.wave.downstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pririra.service.callquest.CallQuestIntentParser;
import com.pririra.service.visualars.webview.WVService;
import com.velsavio.ldcc.wave.PushTests;
import com.velsavio.ldcc.wave.standin.PushServerStandIn;
import com.velsavio.ldcc.wave.util.DeviceInfoManager;
import com.velsavio.ldcc.wave.wave.PushRegistrar;
import com.velsavio.ldcc.wave.wave.WaveMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WaveServiceTest {

    private PushServerStandIn server;
    private Application app;
    private DeviceInfoManager store;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = PushTests.reset();
        app = RuntimeEnvironment.getApplication();
        store = DeviceInfoManager.getInstance(app);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void register() {
        PushTests.service().onNewToken("token-1");
        assertEquals(1, PushRegistrar.getInstance().register(PushTests.SERVER_URL.replace("/apis/", ""),
                new String[]{app.getPackageName(), "1.0.0"}, "agent1", "C100", 2, app));
    }

    /** Makes the device's local hour the given one (WaveService reads the default time zone). */
    private static void localHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = Math.floorMod(hour - utcHour + 11, 24) - 11;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private List<Intent> received() {
        return shadowOf(app).getBroadcastIntentsForUser(android.os.Process.myUserHandle());
    }

    @Test
    public void messageIsStoredReceiptedAndBroadcastToTheLastReceiver() throws Exception {
        register();
        PushTests.service().onMessageReceived(PushTests.message("d1", "1"));

        assertEquals(1, store.getMessageState("d1"));
        PushTests.await(() -> server.receipts().size() == 1);
        assertEquals("d1", server.receipts().get(0).getString("doc_id"));

        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(app.getPackageName() + ".MESSAGING_RECEIVED", broadcast.getAction());
        assertEquals("com.fenvano.lemp.receiver.MstMessageReceiver", broadcast.getComponent().getClassName());
        WaveMessage message = broadcast.getParcelableExtra("wavedata");
        assertEquals("title d1", message.getEntity().getTitle());
    }

    @Test
    public void repeatedDocIdIsReceiptedButDropped() throws Exception {
        register();
        PushTests.service().onMessageReceived(PushTests.message("d1", "1"));
        PushTests.service().onMessageReceived(PushTests.message("d1", "1"));

        PushTests.await(() -> server.receipts().size() == 2);
        assertEquals(1, store.countEntries("MESSAGE_INFO"));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void onlyPushTypeOneIsHandledOutsideNineToEight() throws Exception {
        register();
        localHour(2);
        PushTests.service().onMessageReceived(PushTests.message("night0", "0"));
        PushTests.service().onMessageReceived(PushTests.message("night1", "1"));
        localHour(12);
        PushTests.service().onMessageReceived(PushTests.message("noon0", "0"));

        PushTests.await(() -> server.receipts().size() == 2);
        assertEquals(0, store.getMessageState("night0"));
        assertEquals(1, store.getMessageState("night1"));
        assertEquals(1, store.getMessageState("noon0"));
        assertEquals(2, store.countEntries("MESSAGE_INFO"));
    }

    @Test
    public void callTimeMessageIsHandedToItsSdkAndAnOrdinaryOneIsStored() throws Exception {
        register();
        // the SDK's message key and the web overlay's type are its hidden (empty) strings
        PushTests.service().onMessageReceived(new RemoteMessage.Builder("sender@fcm")
                .setData(PushTests.message("c1", "1").getData())
                .addData(CallQuestIntentParser.KEY_TYPE_ONE, WVService.SERVICE_TYPE).build());
        PushTests.service().onMessageReceived(PushTests.message("d1", "1"));

        assertEquals(WVService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, store.countEntries("MESSAGE_INFO"));
        assertEquals(1, store.getMessageState("d1"));
    }

    @Test
    public void newTokenIsKeptAndSentOnlyForARegisteredDevice() throws Exception {
        PushTests.service().onNewToken("token-0");
        assertEquals("token-0", store.getHelper().getFcmToken());

        register();
        String uuid = store.getHelper().getUuid();
        PushTests.service().onNewToken("token-2");
        PushTests.await(() -> "token-2".equals(server.device(uuid).optString("fcm_token")));
        assertTrue(PushRegistrar.getInstance().isTokenReady());
    }
}
