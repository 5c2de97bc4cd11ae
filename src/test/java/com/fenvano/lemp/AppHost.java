package com.fenvano.lemp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralavio.lemp.core.application.LPCInit;
import com.bralavio.lemp.core.setting.SettingModel;
import com.bralavio.lemp.core.view.fragment.LPCFragment;
import com.fenvano.lemp.standin.AppServer;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.zenrovel.pointhome.button.CashButtonView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part of running the app under Robolectric, shared by the start command (Start) and
 * the tests: the stand-in server, installing the app (signed, permissions granted), launching the
 * manifest's launcher activity, running the main looper while finishing the page loads the web
 * views start (Robolectric's WebView loads nothing by itself), sending a page's ldcc:/// request,
 * and describing the screen.
 */
public final class AppHost {
    public static final int PORT = 18080;
    /** Certificate the host signs the app with; the stand-in server has it as the release's. */
    public static final byte[] CERTIFICATE = "malcs release certificate".getBytes();

    private static final Map<WebView, String> finishedPages = new HashMap<>();
    private static final Map<WebView, String> pages = new HashMap<>();

    private AppHost() {
    }

    public static AppServer startServer() throws Exception {
        AppServer server = new AppServer(PORT);
        server.registerRelease(CERTIFICATE);
        server.publishContents(new File("src/main/assets/contents"), 1, 0);
        return server;
    }

    public static void install(Application app) throws Exception {
        // a fresh install's settings: the sandbox keeps SettingModel bound to an earlier run's file
        new SettingModel(app).initSettings(app);
        AndroidKeyStoreHost.install();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(CERTIFICATE)};
        PackageInfo manifest = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(manifest.requestedPermissions);
        // a device has an ANDROID_ID (16 hex digits); the host has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a6c2e81b4d057");
        // a device makes the default FirebaseApp at start through the manifest's FirebaseInitProvider
        // (a new process has none yet; the sandbox keeps statics between runs)
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Starts the activity the manifest names as MAIN/LAUNCHER, with the intent a launcher sends. */
    @SuppressWarnings("unchecked")
    public static Activity launch(Application app) throws Exception {
        finishedPages.clear();
        pages.clear();
        // a new process starts with an empty page stack (the sandbox keeps statics between runs)
        LPCInit.getFragmentList().clear();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /**
     * Runs the main looper until done() and each PointHome button has its answer, or about timeoutMs
     * have passed; true when done.
     */
    public static boolean run(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // a page the test itself loaded finishes before queued javascript: calls replace its URL
        finishPageLoads();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            finishPageLoads();
            boolean answered = pointHomeAnswered();
            if (done.getAsBoolean() && answered) {
                return true;
            }
            // a PointHome button still waiting for its answer gets a few seconds past the limit
            if (System.currentTimeMillis() > end + (answered ? 0 : 5000)) {
                return false;
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs the start chain until the start page is loaded, pressing the button of the permission
     * notice a first start shows (the page sends DISMISS_POPUP_VIEW); true when loaded.
     */
    public static boolean runStart(long timeoutMs) throws InterruptedException {
        return run(() -> {
            LPCFragment home = current();
            if (home.showingPopupView && String.valueOf(page(home.popupWebView)).endsWith("notice/html/permission.html")) {
                home.overrideUrlLoading(home.popupWebView, ldcc("DISMISS_POPUP_VIEW", "{}"));
            }
            // the page-ready scripts (LEMP.Device.Info ... the onReady and callback events) run on the
            // main looper after the loaded flag is set; an answer sent before them would be replaced
            return home.fWebView.isLoaded() && String.valueOf(lastUrl(home.fWebView)).startsWith("javascript:LEMPCore.");
        }, timeoutMs);
    }

    /**
     * Each PointHome button a start page built (a restart builds another) has shown its answer (an
     * error without its server). Until then the SDK holds a static lock; a test that ended first
     * would leave it taken for every later build, as the sandbox drops a test's pending main-looper
     * messages.
     */
    private static boolean pointHomeAnswered() {
        for (LPCFragment f : pages()) {
            // the page stack is one activity's: its view tree is walked once
            if (f != null && f.getActivity() != null) {
                return pointHomeAnswered(f.getActivity().getWindow().getDecorView());
            }
        }
        return true;
    }

    private static boolean pointHomeAnswered(View v) {
        if (v instanceof CashButtonView) {
            return v.findViewById(com.zenrovel.pointhome.R.id.progressBar).getVisibility() != View.VISIBLE
                    && (v.findViewById(com.zenrovel.pointhome.R.id.ph_fb_iv_stateholder).getVisibility() == View.VISIBLE
                    || ((TextView) v.findViewById(com.zenrovel.pointhome.R.id.ph_fb_tv_coin)).getText().length() > 0);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (!pointHomeAnswered(((ViewGroup) v).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The page fragment on top of the platform's stack. */
    public static LPCFragment current() {
        return LPCInit.getFragmentList().get(LPCInit.getFragmentList().size() - 1);
    }

    /** Sends a request the way a page does: ldcc:/// + URL-encoded JSON to the page's fragment. */
    public static void send(String id, String paramJson) throws Exception {
        LPCFragment page = current();
        page.overrideUrlLoading(page.fWebView, ldcc(id, paramJson));
    }

    private static String ldcc(String id, String paramJson) {
        return "ldcc:///" + URLEncoder.encode("{\"id\":\"" + id + "\",\"param\":" + paramJson + "}", StandardCharsets.UTF_8);
    }

    /** The last page (not javascript:) the web view loaded and the host finished. */
    public static String page(WebView view) {
        return pages.get(view);
    }

    /** The last script the page got, by evaluateJavascript and by a javascript: URL. */
    public static String lastScript(WebView view) {
        return shadowOf(view).getLastEvaluatedJavascript() + "\n" + shadowOf(view).getLastLoadedUrl();
    }

    public static String lastUrl(WebView view) {
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }

    /** Every web view's page load (not a javascript: call) is finished once, as a browser would. */
    private static void finishPageLoads() {
        for (LPCFragment f : pages()) {
            if (f != null) {
                finish(f.fWebView);
                finish(f.popupWebView);
            }
        }
    }

    /**
     * The page stack as it stands (a slot being moved may read null): plug-ins change it on their
     * worker threads, so iterating the list itself can fail while the host reads it.
     */
    private static LPCFragment[] pages() {
        return LPCInit.getFragmentList().toArray(new LPCFragment[0]);
    }

    private static void finish(WebView view) {
        String url = lastUrl(view);
        if (url != null && url.startsWith("javascript:")) {
            finishedPages.remove(view);
        }
        if (url == null || url.startsWith("javascript:") || url.equals(finishedPages.get(view))) {
            return;
        }
        finishedPages.put(view, url);
        pages.put(view, url);
        ShadowWebView shadow = shadowOf(view);
        shadow.getWebViewClient().onPageFinished(view, url);
    }

    /** The activity, its view tree (ids, texts, web views with the URLs and scripts they got). */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
        describe(activity.getWindow().getDecorView(), 1, sb);
        return sb.toString();
    }

    private static void describe(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() == View.GONE) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Exception e) {
                line.append(" #").append(v.getId());
            }
        }
        if (v.getVisibility() == View.INVISIBLE) {
            line.append(" (invisible)");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof WebView) {
            line.append(" page=").append(pages.get(v));
            line.append(" last=").append(shadowOf((WebView) v).getLastLoadedUrl());
            String js = shadowOf((WebView) v).getLastEvaluatedJavascript();
            if (js != null) {
                line.append(" evaluated=").append(js);
            }
        }
        sb.append(line).append('\n');
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), depth + 1, sb);
            }
        }
    }
}
