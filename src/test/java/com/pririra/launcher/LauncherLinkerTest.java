package com.pririra.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pririra.launcher.data.LauncherServiceConfigData;
import com.pririra.service.callquest.visualLink.VLView;
import com.pririra.standin.PririraStandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The SDK driven through LauncherLinker the way SlideFragmentActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherLinkerTest {

    private PririraStandInServer server;
    private final List<Integer> results = new ArrayList<>();
    private final LauncherListener listener = (code, msg) -> {
        synchronized (results) {
            results.add(code);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new PririraStandInServer(18082);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("nothing arrived in time", done.getAsBoolean());
    }

    private LauncherLinker linker() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LauncherLinker linker = new LauncherLinker(activity.getApplicationContext(), listener);
        assertFalse(activity.isFinishing());
        return linker;
    }

    @Test
    public void buildingTheLinkerLeavesTheAppRunningAndSendsNothing() {
        linker();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests().isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void initDownloadsTheConfigFromTheGivenServer() throws Exception {
        linker().initPririraSDK("YOUR_PRIRIRA_SERVICE_ID", server.address() + "/");
        await(() -> server.requests().stream().anyMatch(r -> r.method.equals("GET") && r.path.equals("/")));
        synchronized (results) {
            assertTrue(results.isEmpty());
        }
    }

    @Test
    public void configTextIsStoredWholeWhereACharacterCrossesAReadBoundary() throws Exception {
        // 6 + 3 * n bytes: the 1024-byte reads end inside a character
        String config = "{\"n\":\"" + "가".repeat(600) + "\"}";
        byte[] bytes = config.getBytes(StandardCharsets.UTF_8);
        HttpServer configServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        configServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        configServer.start();
        try {
            // the download step alone: the steps after it write other values under the same hidden key
            new LauncherConfigDownload(RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + configServer.getAddress().getPort() + "/", null, true).run();
            assertEquals(config, LauncherServiceConfigData.getInstance().readData());
        } finally {
            configServer.stop(0);
        }
    }

    @Test
    public void configTheServerDoesNotHaveEndsInTheNetworkResultCode() throws Exception {
        linker().initPririraSDK("YOUR_PRIRIRA_SERVICE_ID", server.address() + "/none");
        await(() -> {
            synchronized (results) {
                return !results.isEmpty();
            }
        });
        assertEquals(PririraConstants.PRIRIRA_RESULT_CODE_NETWORK, (int) results.get(0));
        assertEquals("/none", server.requests().get(0).path);
    }

    @Test
    public void visualLinkWithAUrlExtraFinishesWithoutOpeningItUnderHiddenKeys() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VLView.class)
            .putExtra(VLView.uriExtraKey, "http://127.0.0.1:18082/page");
        VLView view = Robolectric.buildActivity(VLView.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(view.isFinishing());
    }
}
