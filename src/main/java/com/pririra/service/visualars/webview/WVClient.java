package com.pririra.service.visualars.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.pririra.service.tappay.WebViewGate;
import com.pririra.service.visualars.webview.jsg.WebViewBridge;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import app.glue.LoadUrlTask;
import app.glue.StringDecoder;
import app.glue.TtsInitListener2;
import app.glue.WebViewHandler;
import app.glue.WebViewLoadRunnable;
import app.glue.WebViewLoader;
import app.glue.WebViewReloadTask;
import app.glue.WebViewUrlRunnable;
import app.glue.WebViewUrlTask;

/**
 * 통화 중 웹 뷰 오버레이 (웹 페이지 창 = keypad view, 접힌 상태의 떠 있는 버튼)
 * 페이지는 WebViewBridge 로, 소켓 세션은 WebViewHandler 메시지로 이 창을 움직인다.
 */
public class WVClient {

    // JS 브릿지 이름
    public static final String BRIDGE_NAME = StringDecoder.decode("");

    private static WVClient client = null;

    private final Context context;
    private final WVPayloadData payload;
    private final WVClientCallback callback;
    private final Handler handler = new WebViewHandler();
    private final WindowManager windowManager;
    private KeypadView keypadView = null;
    private WindowManager.LayoutParams keypadParams = null;
    private WebView webView = null;
    private FloatingOverlayView floatingView = null;
    private WVConfigParser config = null;
    private TextToSpeech tts = null;
    private boolean ttsReady = false;
    private boolean keypadShown = false;
    private boolean reloadFlag = false;
    private int browserType = 0;

    /** 웹 페이지를 담는 오버레이 창 */
    public static class KeypadView extends FrameLayout {
        public KeypadView(Context context) {
            super(context);
        }

        // 마지막 설정(위치, 크기, 좌표)을 창 배치에 반영한다.
        public void updateLayout() {
            if (client != null) {
                client.applyConfig(client.config);
            }
        }
    }

    public WVClient(Context context, WVPayloadData payload, WVClientCallback callback) {
        this.context = context;
        this.payload = payload;
        this.callback = callback;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        client = this;
    }

    // ======== 오버레이 창 ========

    public static void createKeypadView() {
        if (client == null || client.keypadView != null) {
            return;
        }
        Context ctx = client.context;
        client.webView = new WebView(ctx);
        client.webView.getSettings().setJavaScriptEnabled(true);
        client.webView.setWebViewClient(new WebViewClient());
        client.webView.setWebChromeClient(new WVWebChromeClient());
        client.webView.addJavascriptInterface(new WebViewBridge(ctx), BRIDGE_NAME);
        client.keypadView = new KeypadView(ctx);
        client.keypadView.addView(client.webView);
        client.keypadParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        client.keypadParams.gravity = Gravity.TOP | Gravity.START;
        client.tts = new TextToSpeech(ctx, new TtsInitListener2());
        initWebView();
    }

    // 페이지를 (다시) 불러온다.
    public static void initWebView() {
        if (client == null || client.webView == null || StringUtils.isBlank(client.payload.getUrl())) {
            return;
        }
        client.webView.loadUrl(client.payload.getUrl());
    }

    public static void showKeypadView(PayloadHolder holder) {
        if (client == null) {
            return;
        }
        createKeypadView();
        if (holder != null) {
            client.config = holder.getData();
        }
        client.applyConfig(client.config);
        if (!client.keypadShown) {
            client.windowManager.addView(client.keypadView, client.keypadParams);
            client.keypadShown = true;
            client.callback.onShowView(new ViewInfo(client.webView.getUrl()));
        } else {
            client.windowManager.updateViewLayout(client.keypadView, client.keypadParams);
        }
    }

    public static void removeKeypadView() {
        if (client == null || !client.keypadShown) {
            return;
        }
        client.windowManager.removeView(client.keypadView);
        client.keypadShown = false;
        client.callback.onHideView(new ViewInfo(client.webView.getUrl()));
    }

    public static void refreshKeypadView(PayloadHolder holder) {
        showKeypadView(holder);
    }

    // 웹 창을 접고 떠 있는 버튼을 보인다. reloadFlag 이면 페이지를 다시 불러온다.
    public static void startWebViewService(PayloadHolder holder) {
        if (client == null) {
            return;
        }
        removeKeypadView();
        if (client.reloadFlag) {
            initWebView();
        }
        if (client.floatingView == null) {
            client.floatingView = new FloatingOverlayView(client.context, client.handler);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            client.windowManager.addView(client.floatingView, params);
        }
        if (holder != null && holder.getData() != null) {
            client.floatingView.showMessage(holder);
        } else {
            client.floatingView.showButton();
        }
    }

    // 크기 (1006)
    public static void postponeService(PayloadHolder holder) {
        if (client == null || holder == null || holder.getData() == null) {
            return;
        }
        ensureConfig().setViewSize(holder.getData().getViewSize());
        updateKeypadLayout();
    }

    // 좌표 (1007)
    public static void processPayload(PayloadHolder holder) {
        if (client == null || holder == null || holder.getData() == null) {
            return;
        }
        WVConfigParser data = holder.getData();
        WVConfigParser current = ensureConfig();
        current.setX(data.getX());
        current.setY(data.getY());
        current.setUseProportionalSystem(data.isUseProportionalSystem());
        updateKeypadLayout();
    }

    // 화면 캡처 보호 (1004 / 1005)
    public static void setSuspended(boolean suspended) {
        if (client == null || client.keypadParams == null) {
            return;
        }
        if (suspended) {
            client.keypadParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        } else {
            client.keypadParams.flags &= ~WindowManager.LayoutParams.FLAG_SECURE;
        }
        updateKeypadLayout();
    }

    private static WVConfigParser ensureConfig() {
        if (client.config == null) {
            client.config = new WVConfigParser(client.context, null, true);
        }
        return client.config;
    }

    private static void updateKeypadLayout() {
        client.applyConfig(client.config);
        if (client.keypadShown) {
            client.windowManager.updateViewLayout(client.keypadView, client.keypadParams);
        }
    }

    private void applyConfig(WVConfigParser c) {
        if (c == null || keypadParams == null) {
            return;
        }
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        int position = StringUtils.safeParseInt(c.getPosition());
        if (position >= 0) {
            keypadParams.y = position;
        }
        int size = StringUtils.safeParseInt(c.getViewSize());
        if (size > 0) {
            keypadParams.height = size;
        }
        if (c.getX() >= 0 && c.getY() >= 0) {
            keypadParams.x = c.isUseProportionalSystem() ? width * c.getX() / 100 : c.getX();
            keypadParams.y = c.isUseProportionalSystem() ? height * c.getY() / 100 : c.getY();
        }
    }

    // ======== 페이지 요청 ========

    public static void disableView() {
        if (client != null) {
            client.callback.onDisableView();
        }
    }

    public static void executeBrowser(String url, boolean closeAfter) {
        if (client == null || StringUtils.isBlank(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            client.context.startActivity(intent);
        } catch (Exception e) {
            DebugLog.printStack(e);
            return;
        }
        if (closeAfter) {
            disableView();
        }
    }

    public void executeBrowser(boolean closeAfter) {
        executeBrowser(payload.getUrl(), closeAfter);
    }

    // 앱 실행: 패키지가 있으면 그 앱을, 없으면 스킴으로 연다.
    public static boolean executeApplication(String applicationNames, String packageName, String schemeString) {
        if (client == null) {
            return false;
        }
        Intent intent = null;
        if (!StringUtils.isBlank(packageName)) {
            intent = client.context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        if (intent == null && !StringUtils.isBlank(schemeString)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeString));
        }
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            client.context.startActivity(intent);
            return true;
        } catch (Exception e) {
            DebugLog.printStack(e);
            return false;
        }
    }

    public static void sendExecuteResult(String result) {
        post(new WebViewUrlRunnable(result));
    }

    public static void checkWebViewStatus() {
        post(new WebViewLoadRunnable());
    }

    public static void checkWebViewVisible() {
        post(new WebViewUrlTask(String.valueOf(isKeypadShown())));
    }

    public static void checkNFC(String isAliveCallback) {
        post(new WebViewLoader(isAliveCallback));
    }

    public static void cancelNFC(String isNotComplete) {
        WebViewGate.enable();
        post(new WebViewReloadTask());
    }

    public static void finishNFC(String result, String message) {
        WebViewGate.enable();
        post(new LoadUrlTask(result));
    }

    public static void startTTS(String text) {
        if (client == null || client.tts == null || !client.ttsReady) {
            return;
        }
        client.tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    public static void stopTTS() {
        if (client != null && client.tts != null) {
            client.tts.stop();
        }
    }

    public static void notifyError(String code, String message) {
        DebugLog.error(code, message);
        if (client != null) {
            client.callback.onAlertMessage(message);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ======== 방송 명령 (WebViewActionReceiver) ========

    public void refresh() {
        initWebView();
    }

    public void stop() {
        callback.onReceivedTerminateCommand();
    }

    // 창을 모두 내리고 정리한다.
    public void terminate() {
        removeKeypadView();
        if (floatingView != null) {
            try {
                windowManager.removeView(floatingView);
            } catch (Exception e) {
                DebugLog.printStack(e);
            }
            floatingView.release();
            floatingView = null;
        }
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (client == this) {
            client = null;
        }
    }

    // ======== 접근자 ========

    public static Handler getHandler() { return client == null ? null : client.handler; }
    public static Handler getEventHandler() { return getHandler(); }
    public static Handler getResumeHandler() { return getHandler(); }
    public static void setReloadFlag(boolean flag) { if (client != null) client.reloadFlag = flag; }
    public static boolean isKeypadShown() { return client != null && client.keypadShown; }
    public static WindowManager getWindowManager() { return client == null ? null : client.windowManager; }
    public static KeypadView getKeypadView() { return client == null ? null : client.keypadView; }
    public static ViewGroup.LayoutParams getKeypadLayoutParams() { return client == null ? null : client.keypadParams; }
    public static WebView getWebView() { return client == null ? null : client.webView; }
    public static WebView getActiveView() { return isKeypadShown() ? client.webView : null; }
    public static int getBrowserType() { return client == null ? 0 : client.browserType; }
    public static String getServerUrl() { return client == null ? null : client.payload.getUrl(); }
    public static Context getContext() { return client == null ? null : client.context; }
    public static Parcelable getLaunchData() { return client == null ? null : client.payload; }
    public static TextToSpeech getTts() { return client == null ? null : client.tts; }
    public static void setTtsReady(boolean ready) { if (client != null) client.ttsReady = ready; }
}
