package com.zenrovel.pointhome.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenrovel.pointhome.R;
import com.zenrovel.pointhome.core.utils.error.PointHomeError;
import com.zenrovel.pointhome.standin.PointHomeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The PointHome builder as SlideFragmentActivity.showPointHomeSlider calls it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PointHomeServiceTest {

    private PointHomeServer server;
    private Activity activity;
    private PointHomeSlider slider;
    private PointHomeError failure;

    @Before
    public void setUp() throws Exception {
        server = PointHomeServer.start(PointHomeServer.PORT);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK's state is static: let the button's request finish before the next test. */
    @After
    public void tearDown() throws Exception {
        try {
            shadowOf(Looper.getMainLooper()).idle();
            await(this::settled);
        } finally {
            server.stop();
        }
    }

    private boolean settled() {
        View progress = activity.findViewById(R.id.progressBar);
        return progress == null || progress.getVisibility() != View.VISIBLE;
    }

    private void build() {
        PointHomeService.pointHomeFloatBuilder(activity, null, null, PointHomeSlider.SlideHeight.DEFAULT, new IBuilderCallback() {
            @Override
            public void onBuildCompleted(PointHomeSlider built) {
                slider = built;
            }

            @Override
            public void onBuildFailed(PointHomeError error) {
                failure = error;
            }
        });
    }

    /** Requests run on IO threads and answer on the main looper; views animate on its clock. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private String coinText() {
        return ((TextView) activity.findViewById(R.id.ph_fb_tv_coin)).getText().toString();
    }

    private void clickButton() {
        View button = activity.findViewById(R.id.avt_cp_base_overlay_cashButtonView);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Builds, clicks the button and returns the PointHome page. */
    private WebView openPage() throws Exception {
        server.setCash("device-1", 1200);
        build();
        await(() -> slider != null && "1,200".equals(coinText()));
        clickButton();
        await(() -> findWebView(activity.getWindow().getDecorView()) != null);
        return findWebView(activity.getWindow().getDecorView());
    }

    /** What the page gets after it posts a message to the "PointHome" bridge. */
    private String ask(WebView page, String message) throws Exception {
        Object bridge = shadowOf(page).getJavascriptInterface(PointHomeSlider.BRIDGE_NAME);
        String before = shadowOf(page).getLastEvaluatedJavascript();
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message);
        await(() -> shadowOf(page).getLastEvaluatedJavascript() != null && !shadowOf(page).getLastEvaluatedJavascript().equals(before));
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void builtButtonShowsTheCashTheServerHolds() throws Exception {
        server.setCash("device-1", 1200);
        build();
        await(() -> slider != null && "1,200".equals(coinText()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.avt_cp_base_overlay_cashButtonView).getVisibility());
    }

    @Test
    public void clickOpensTheStartPageWithItsBridges() throws Exception {
        WebView page = openPage();
        assertEquals("http://127.0.0.1:" + PointHomeServer.PORT + "/page/index.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface(PointHomeSlider.BRIDGE_NAME));
        assertNotNull(shadowOf(page).getJavascriptInterface("PointHome_WebSDK"));
        assertEquals(View.GONE, activity.findViewById(R.id.avt_cp_base_overlay_cashButtonView).getVisibility());
    }

    @Test
    public void pageRequestsAreAnsweredToTheirCallbacks() throws Exception {
        WebView page = openPage();
        assertEquals("javascript:window[\"onDevice\"]('{\"deviceid\": \"device-1\"}')",
                ask(page, "{\"type\":\"request\",\"subject\":\"deviceID\",\"callback\":\"onDevice\"}"));
        // storage: a missing key is null, a set value comes back
        assertEquals("javascript:window[\"got\"]('{\"value\": null}')",
                ask(page, "{\"type\":\"request\",\"subject\":\"storage\",\"subType\":\"get\",\"parameter\":\"nick\",\"callback\":\"got\"}"));
        ask(page, "{\"type\":\"request\",\"subject\":\"storage\",\"subType\":\"set\",\"parameter\":\"{\\\"key\\\":\\\"nick\\\",\\\"value\\\":\\\"kim\\\"}\",\"callback\":\"set\"}");
        assertEquals("javascript:window[\"got\"]('{\"value\": \"kim\"}')",
                ask(page, "{\"type\":\"request\",\"subject\":\"storage\",\"subType\":\"getString\",\"parameter\":\"nick\",\"callback\":\"got\"}"));
        // initialize reports the app and the signed-in session as JSON
        String init = ask(page, "{\"type\":\"initialize\",\"callback\":\"init\"}");
        assertTrue(init, init.startsWith("javascript:window[\"init\"]('{\"serviceID\": \"malcs-app\", \"cashButtonOpen\": true,  \"signinResult\": {"));
    }

    @Test
    public void storedValueWithAnApostropheComesBackWhole() throws Exception {
        WebView page = openPage();
        ask(page, "{\"type\":\"request\",\"subject\":\"storage\",\"subType\":\"set\",\"parameter\":\"{\\\"key\\\":\\\"nick\\\",\\\"value\\\":\\\"O'Brien\\\"}\",\"callback\":\"set\"}");
        assertEquals("javascript:window[\"got\"]('{\"value\": \"O\\'Brien\"}')",
                ask(page, "{\"type\":\"request\",\"subject\":\"storage\",\"subType\":\"getString\",\"parameter\":\"nick\",\"callback\":\"got\"}"));
    }

    @Test
    public void webSdkSettingsWithNoSettingsScreenDoesNotCrash() throws Exception {
        WebView page = openPage();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Object webSdk = shadowOf(page).getJavascriptInterface("PointHome_WebSDK");
        webSdk.getClass().getMethod("postMessage", String.class).invoke(webSdk,
                "{\"type\":\"open\",\"subject\":\"setting\",\"subType\":\"\",\"callback\":\"cb\"}");
    }

    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:" + PointHomeServer.PORT + (mainFrame ? "/page/index.html" : "/page/logo.png")); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static int count(View view, int id) {
        int found = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found += count(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    @Test
    public void aFailedResourceShowsNoErrorAndAFailedPageShowsOne() throws Exception {
        WebView page = openPage();
        WebViewClient client = shadowOf(page).getWebViewClient();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        client.onReceivedError(page, request(false), error);
        assertEquals(0, count(activity.getWindow().getDecorView(), R.id.net_error_close));
        client.onReceivedError(page, request(true), error);
        assertEquals(1, count(activity.getWindow().getDecorView(), R.id.net_error_close));
    }

    @Test
    public void adRequestsWithNoLoaderAnswerNoAdAndBannerCloseAnswers() throws Exception {
        WebView page = openPage();
        // no loader for these kinds: each gets the banner's "no ad"
        String[] ads = {"\"open\",\"subType\":\"native\",\"parameter\":\"{}\"", "\"open\",\"subType\":\"interstitial\",\"parameter\":\"p1\"",
                "\"open\",\"subType\":\"interstitialReward\",\"parameter\":\"p1\"", "\"request\",\"parameter\":\"p1\""};
        for (int i = 0; i < ads.length; i++) {
            assertEquals("javascript:window[\"ad" + i + "\"]('{\"success\": false}')",
                    ask(page, "{\"subject\":\"advertise\",\"callback\":\"ad" + i + "\",\"type\":" + ads[i] + "}"));
        }
        assertEquals("javascript:window[\"closed\"]('{\"success\": true}')",
                ask(page, "{\"type\":\"close\",\"subject\":\"advertise\",\"subType\":\"banner\",\"callback\":\"closed\"}"));
    }

    @Test
    public void webSignUpAndSignInAnswerThePageAndUnknownUsersFail() throws Exception {
        WebView page = openPage();
        String unknown = ask(page, "{\"type\":\"auth\",\"subject\":\"signin\",\"parameter\":\"enc-user\",\"callback\":\"in\"}");
        assertTrue(unknown, unknown.startsWith("javascript:window[\"in\"]('{\"success\": false, \"result\": {\"message\":\"unknown user\""));
        String up = ask(page, "{\"type\":\"auth\",\"subject\":\"signup\",\"parameter\":\"enc-user\",\"callback\":\"up\"}");
        assertTrue(up, up.startsWith("javascript:window[\"up\"]('{\"success\": true, \"result\": {"));
        String in = ask(page, "{\"type\":\"auth\",\"subject\":\"signin\",\"parameter\":\"enc-user\",\"callback\":\"in\"}");
        assertTrue(in, in.startsWith("javascript:window[\"in\"]('{\"success\": true, \"result\": {") && in.contains("\"isGuest\":false"));
    }

    @Test
    public void pageCloseBringsTheButtonBack() throws Exception {
        WebView page = openPage();
        Object bridge = shadowOf(page).getJavascriptInterface(PointHomeSlider.BRIDGE_NAME);
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"type\":\"close\",\"subject\":\"main\"}");
        await(() -> findWebView(activity.getWindow().getDecorView()) == null
                && activity.findViewById(R.id.avt_cp_base_overlay_cashButtonView).getVisibility() == View.VISIBLE
                && settled() && "1,200".equals(coinText()));
    }

    @Test
    public void maintenanceShowsOnTheButtonAndAClickReportsIt() throws Exception {
        server.setMaintenance(true);
        build();
        await(() -> activity.findViewById(R.id.ph_fb_iv_stateholder).getVisibility() == View.VISIBLE);
        clickButton();
        await(() -> failure != null);
        assertEquals("IN_MAINTENANCE", failure.getErrorType());
        // the click also asked again; once the servers are back the next click shows the cash
        shadowOf(Looper.getMainLooper()).idle();
        await(this::settled);
        server.setMaintenance(false);
        server.setCash("device-1", 5);
        clickButton();
        await(() -> settled() && "5".equals(coinText()));
    }
}
