package com.pririra.service.tappay.view;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.webkit.WebView;

import com.pririra.launcher.LauncherConstants;
import com.pririra.service.tappay.TapPayPublisher;
import com.pririra.service.tappay.WebViewGate;
import com.pririra.service.visualars.webview.WVPayloadData;
import com.pririra.util.DebugLog;

import java.nio.charset.StandardCharsets;

import app.glue.LoadTapPayUrlTask;
import app.glue.NfcStatusUpdater;
import app.glue.StatusListener;
import app.glue.StringDecoder;
import app.glue.TapPayActionReceiver;
import app.glue.TapPayCallback;
import app.glue.TapPayIntentReceiver;
import app.glue.TapPaySubscriber;
import app.glue.TapPayWebViewClient;
import app.glue.TtsInitListener3;

/**
 * 통화 중 NFC 결제(TapPay) 화면. 웹 뷰 오버레이의 startNFC 로 뜨고 결제 페이지를 불러온다.
 * 결제 상태는 페이지(JS)로, 진행은 NFC 피드백으로 보낸다.
 */
public class TapPayActivity extends Activity {

    // TapPayLaunchRunnable 이 넣는 값
    public static final String EXTRA_MESSAGE = StringDecoder.decode("");
    public static final String EXTRA_TRADE = StringDecoder.decode("");
    public static final String EXTRA_LAUNCH_DATA = StringDecoder.decode("");

    private static Handler eventHandler = null;
    private static Handler resumeHandler = null;

    /** 결제 성공 / 실패 방송을 받는 쪽 */
    public class ResultListener {
        public void onSuccess() {
            notifyEvent(StringDecoder.decode(""), lastMessage);
        }

        public void onFailure() {
            notifyEvent(StringDecoder.decode(""), lastMessage);
        }
    }

    private WebView webView;
    private Vibrator vibrator;
    private NfcAdapter nfcAdapter;
    private TextToSpeech tts;
    private boolean ttsReady = false;
    private boolean nfcBusy = false;
    private String merchantCode;
    private String transactionId;
    private String pendingUrl;
    private String lastMessage;
    private WVPayloadData payload;
    private final ResultListener listener = new ResultListener();
    private final StatusListener statusListener = new TapPayCallback(this);
    private TapPayActionReceiver actionReceiver;
    private TapPayIntentReceiver intentReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        merchantCode = getIntent().getStringExtra(EXTRA_MESSAGE);
        byte[] trade = getIntent().getByteArrayExtra(EXTRA_TRADE);
        transactionId = trade == null ? null : new String(trade, StandardCharsets.UTF_8);
        // API 33 이상은 직접, 그 미만은 번들에 담겨 온다.
        Parcelable data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            data = getIntent().getParcelableExtra(EXTRA_LAUNCH_DATA, Parcelable.class);
        } else {
            Bundle bundle = getIntent().getBundleExtra(EXTRA_LAUNCH_DATA);
            data = bundle == null ? null : bundle.getParcelable(EXTRA_LAUNCH_DATA);
        }
        payload = data instanceof WVPayloadData ? (WVPayloadData) data : null;

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TapPayWebViewClient(this));
        setContentView(webView);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        tts = new TextToSpeech(this, new TtsInitListener3(this));

        actionReceiver = new TapPayActionReceiver(this);
        registerReceiver(actionReceiver, new IntentFilter(actionReceiver.actionNameA), Context.RECEIVER_NOT_EXPORTED);
        intentReceiver = new TapPayIntentReceiver(this);
        registerReceiver(intentReceiver, new IntentFilter(StringDecoder.decode("")), Context.RECEIVER_NOT_EXPORTED);
        TapPayPublisher.getInstance().subscribe(new TapPaySubscriber(this));

        pendingUrl = LauncherConstants.SDK_PAY_BASE_URL + (merchantCode == null ? "" : merchantCode);
        webView.loadUrl(pendingUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.post(new NfcStatusUpdater(this));
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(actionReceiver);
            unregisterReceiver(intentReceiver);
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
        if (tts != null) {
            tts.shutdown();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        WebViewGate.enable();
        // 웹 뷰 오버레이 페이지를 다시 불러온다.
        if (resumeHandler != null) {
            resumeHandler.sendEmptyMessage(1);
        }
        super.onDestroy();
    }

    // 결과를 웹 뷰 오버레이에 알리고(창 다시 표시) 화면을 닫는다.
    public void notifyEvent(String code, String message) {
        DebugLog.debug(code, message);
        lastMessage = message;
        if (eventHandler != null) {
            eventHandler.sendMessage(Message.obtain(eventHandler, 2, null));
        }
        finish();
    }

    // NFC 상태 코드: 진동 후 페이지에 알린다.
    public static void handleStateCode(TapPayActivity a, int code) {
        if (a.vibrator != null) {
            a.vibrator.vibrate(LauncherConstants.SDK_VIBRATE_TIME);
        }
        a.webView.post(new LoadTapPayUrlTask(a, String.valueOf(code)));
    }

    public static void postStatus(TapPayActivity a, int status) {
        a.statusListener.onStatusChange(status);
    }

    public static void setEventHandler(Handler handler) { eventHandler = handler; }
    public static void setResumeHandler(Handler handler) { resumeHandler = handler; }
    public static Context getContextOf(TapPayActivity a) { return a; }
    public static ResultListener getListenerOf(TapPayActivity a) { return a.listener; }
    public static String getMerchantCode(TapPayActivity a) { return a.merchantCode; }
    public static NfcAdapter getNfcAdapterOf(TapPayActivity a) { return a.nfcAdapter; }
    public static WVPayloadData getPayloadOf(TapPayActivity a) { return a.payload; }
    public static String getPendingUrlOf(TapPayActivity a) { return a.pendingUrl; }
    public static String getTransactionId(TapPayActivity a) { return a.transactionId; }
    public static TextToSpeech getTtsOf(TapPayActivity a) { return a.tts; }
    public static Vibrator getVibratorOf(TapPayActivity a) { return a.vibrator; }
    public static WebView getWebViewOf(TapPayActivity a) { return a.webView; }
    public static void setLastMessage(TapPayActivity a, String message) { a.lastMessage = message; }
    public static void setNfcBusy(TapPayActivity a, boolean busy) { a.nfcBusy = busy; }
    public static void setTtsReady(TapPayActivity a, boolean ready) { a.ttsReady = ready; }
}
