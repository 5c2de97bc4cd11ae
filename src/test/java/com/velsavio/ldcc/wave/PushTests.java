package com.velsavio.ldcc.wave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvano.lemp.AppHost;
import com.google.firebase.messaging.RemoteMessage;
import com.velsavio.ldcc.wave.downstream.WaveService;
import com.velsavio.ldcc.wave.standin.PushServerStandIn;
import com.velsavio.ldcc.wave.util.DeviceInfoManager;
import com.velsavio.ldcc.wave.wave.PushRegistrar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the push tests share: the stand-in server, a fresh push store per test, the host's part. */
public final class PushTests {

    public static final int PORT = 18083;
    public static final String SERVER_URL = "http://127.0.0.1:" + PORT + "/apis/";

    /**
     * The push SDK keeps process-wide singletons over the Robolectric app of the test that made
     * them; each test starts from its own app and an empty stand-in.
     */
    public static PushServerStandIn reset() throws Exception {
        for (Class<?> c : new Class<?>[]{DeviceInfoManager.class, PushRegistrar.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        AppHost.install(RuntimeEnvironment.getApplication());
        PushServerStandIn server = PushServerStandIn.start(PORT);
        server.clear();
        return server;
    }

    /** The service as Firebase runs it. */
    public static WaveService service() {
        return Robolectric.buildService(WaveService.class).create().get();
    }

    /** A data message as FCM hands it to onMessageReceived. */
    public static RemoteMessage message(String docId, String pushType) {
        Map<String, String> data = new HashMap<>();
        data.put("doc_id", docId);
        data.put("cmp_nm", "lemp");
        data.put("create_at", "20261214100000");
        data.put("agent_id", "agent1");
        data.put("push_type", pushType);
        data.put("txt_dtl_tl", "title " + docId);
        data.put("txt_dtl_cn", "content " + docId);
        data.put("link", "");
        data.put("inapp_noti_image", "");
        data.put("popup_image", "");
        data.put("inapp_link", "");
        return new RemoteMessage.Builder("sender@fcm").setData(data).build();
    }

    /** Idles the main looper until done (plug-ins, receipts and updates run on other threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private PushTests() {
    }
}
