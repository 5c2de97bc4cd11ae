package com.fenravan.sdk.webbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenravan.sdk.core.AdIdentity;
import com.fenravan.sdk.device.DeviceStore;
import com.fenravan.sdk.om.OmVideoAd;
import com.fenravan.sdk.verification.Verification;
import com.iab.omid.library.cjnet.Omid;
import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;
import com.mmc.man.view.AdManView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The ad WebView as a host view sets it up: controller, WebViewSetupTask (bridge "BridgeCall" and
 * clients), requestAd. The page's calls are made on the installed bridge object.
 */
@RunWith(RobolectricTestRunner.class)
public class AdWebControllerTest {

    final List<String> heard = new CopyOnWriteArrayList<>();
    final AdListener listener = new AdListener() {
        public void onAdSuccessCode(Object v, String id, String type, String status, String json) { heard.add("success " + id + " " + type + " " + status + " " + json); }
        public void onAdFailCode(Object v, String id, String type, String status, String msg) { heard.add("fail " + id + " " + type + " " + status + " " + msg); }
        public void onAdErrorCode(Object v, String id, String type, String status, String msg) { heard.add("error " + id + " " + type + " " + status + " " + msg); }
        public void onPermissionSetting(Object v, String id) { heard.add("permission " + id); }
        public void onAdEvent(Object v, String id, String type, String status, String json) { heard.add("event " + id + " " + type + " " + status + " " + json); }
    };

    Context context;
    AdData data;
    AdManView adView;
    AdWebController controller;
    JsBridge bridge;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        data = new AdData();
        data.id = "slot1";
        data.apiMode = "4";
        data.apiModule = "1";
        data.serverType = "origin";
        data.requestmode = "test";
        controller = new AdWebController(context, data);
        adView = new AdManView(context);
        adView.addView(controller.webView);
        controller.adManView = adView;
        controller.adListener = listener;
        new WebViewSetupTask(controller, adView, "slot1").run();
        controller.requestAd(new String[]{"keyword", "news"}, new String[]{"userinfo", "a b"}, data,
                "req-1", "install-1", new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        bridge = (JsBridge) shadowOf(controller.webView).getJavascriptInterface("BridgeCall");
    }

    /** Listener calls come through a worker thread and the main looper. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    @Test
    public void requestAdLoadsTheVideoPageAndTimesOutAnUnfinishedLoad() throws Exception {
        // not "real" request mode: http, and api mode 4 takes the movie page
        assertEquals("http://img.sdkhost.example/sdk/js/ver/200/contents_movie.html",
                shadowOf(controller.webView).getLastLoadedUrl());
        assertEquals("news", controller.requestJson.getString("keyword"));
        assertEquals("a+b", controller.requestJson.getString("userinfo"));
        assertEquals("req-1", controller.requestJson.getString("adid"));
        assertEquals("1", controller.requestJson.getString("showclose"));

        // the page never reports full progress, so the load timer reports a rendering timeout
        android.webkit.WebViewClient client = shadowOf(controller.webView).getWebViewClient();
        client.onPageStarted(controller.webView, controller.baseUrl, null);
        client.onPageFinished(controller.webView, controller.baseUrl);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(AdWebController.defaultTimeout));
        await(() -> heard.size() == 1);
        assertEquals("fail slot1 devicerenderingtimeout 408 ", heard.get(0));
    }

    @Test
    public void bridgeCallsReachTheirHandlers() throws Exception {
        bridge.adSuccuss("banner", "0", "{\"sid\":\"sid-9\",\"bg_color\":\"#ff0000\"}");
        await(() -> heard.size() == 1);
        assertEquals("success slot1 banner 0 {\"sid\":\"sid-9\",\"bg_color\":\"#ff0000\"}", heard.get(0));
        assertEquals("sid-9", AdIdentity.alternativeAsidTail);
        assertEquals("sid-9", context.getSharedPreferences(DeviceStore.PREFS, 0).getString("sid", null));

        bridge.adFail("banner", "nofill", "{}");
        await(() -> heard.size() == 2);
        assertEquals("fail slot1 banner nofill {}", heard.get(1));

        bridge.adEvent("imp", "", "");
        await(() -> heard.size() == 3);
        assertEquals("event slot1 imp  ", heard.get(2));
        assertTrue(adView.viewabilityChecking);
        assertFalse("api mode 4 checks viewability as unsupported", adView.viewabilitySupported);

        // an MRAID close from the page: viewability stops, "close" and the raw command reach the listener
        bridge.adMraid("close", "mraid", "{}");
        await(() -> heard.size() == 5);
        assertFalse(adView.viewabilityChecking);
        assertTrue(heard.containsAll(Arrays.asList("event slot1 close  ", "event slot1 close  {}")));

        bridge.adForegroundCheck("app", "region", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:bridgeCallForegroundReturn('bridgeCallForegroundReturn')",
                shadowOf(controller.webView).getLastLoadedUrl());
    }

    @Test
    public void aRepeatedEventTypeIsDroppedOnce() throws Exception {
        bridge.adEvent("midQ", "", "");
        bridge.adEvent("midQ", "", "");
        bridge.adEvent("thirdQ", "", "");
        await(() -> heard.size() == 2);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
        assertTrue(heard.containsAll(Arrays.asList("event slot1 midQ  ", "event slot1 thirdQ  ")));
    }

    @Test
    public void anEventWithoutATypeDoesNotStopTheNextOne() throws Exception {
        bridge.adEvent(null, "", "");
        bridge.adEvent("imp", "", "");
        await(() -> heard.size() == 2);
        assertTrue(heard.containsAll(Arrays.asList("event slot1 null  ", "event slot1 imp  ")));
    }

    @Test
    public void anMraidOpenWithARelativeLinkIsReportedAsAClick() throws Exception {
        bridge.adMraid("open", "mraid", "{\"url\":\"landing/page.html\"}");
        await(() -> heard.size() == 2);
        assertTrue(heard.containsAll(Arrays.asList("event slot1 adclick  ",
                "event slot1 open  {\"url\":\"landing/page.html\"}")));
    }

    @Test
    public void aVideoEndcardThatUsesMraidGetsTheSupportFlags() throws Exception {
        bridge.adEvent("endcard_start", "", "{\"used_mraid\":\"1\"}");
        await(() -> String.valueOf(shadowOf(controller.webView).getLastLoadedUrl()).startsWith("javascript:setSupports("));
    }

    @Test
    public void omSessionStartsWithTheVerificationAndGetsTheVideoEvents() {
        Verification v = new Verification();
        v.vendorKey = "vendor";
        v.vendorUrl = "http://127.0.0.1:18084/verify.js";
        v.vendorParams = "p=1";
        controller.verifications.add(v);
        data.durationForScript = 30;
        Omid.activate(context);
        OmVideoAd om = new OmVideoAd(context);
        controller.omSession = om;
        new SessionStarter((AdSessionHolder) bridge.listener).startSession();
        assertTrue(om.sessionActive);
        com.iab.omid.library.cjnet.adsession.AdSession session = om.adSession;
        assertEquals(controller.webView, session.adView);

        for (String type : new String[]{"firstQ", "midQ", "thirdQ", "video_pause", "video_resume", "adclick", "complete"}) {
            AdWebController.handleEvent(controller, adView, data, type, "", "{\"volume\":\"0.5\"}");
        }
        controller.onDestroy();
        assertEquals(Arrays.asList("start", "loaded nonskippable click PREROLL", "playerStateChange NORMAL", "impression",
                "playerStateChange NORMAL", "start 30.0 0.5", "firstQuartile", "midpoint", "thirdQuartile", "pause", "resume",
                "adUserInteraction CLICK", "complete", "finish"), session.events);
    }
}
