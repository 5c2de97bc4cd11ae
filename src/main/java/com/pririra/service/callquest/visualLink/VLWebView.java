package com.pririra.service.callquest.visualLink;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.util.DebugLog;
import com.pririra.util.StringUtils;

import java.io.File;

import app.glue.DismissClickListener;
import app.glue.ShareFileClickListener;
import app.glue.StringDecoder;
import app.glue.VLWebViewClient;

/**
 * 브리프 비주얼 링크의 랜딩 페이지를 앱 안의 WebView 로 연다 (VlViewLauncher.openVlBrief).
 * 첫 페이지 로딩이 끝나면 VLWebViewClient 가 서비스 리스너와 피드백으로 한 번 알린다.
 * 페이지가 파일을 내려주면 받을지 묻고, 확인하면 ShareFileTask 가 받는다.
 * extra 는 VlViewLauncher 가 넣는 VLView 의 키를 쓴다.
 */
public class VLWebView extends Activity {

    private WebView webView = null;
    private boolean pageFinishPending = false;
    private String testId = null;
    private CallQuestPayloadData payloadData = null;
    private int resultCode = -1;
    private String filePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra(VLView.uriExtraKey);
        testId = intent.getStringExtra(VLView.callIdExtraKey);
        resultCode = intent.getIntExtra(VLView.requestCodeExtraKey, -1);
        try {
            if (Build.VERSION.SDK_INT >= 33) {
                payloadData = intent.getParcelableExtra(VLView.payloadExtraKey, CallQuestPayloadData.class);
            } else {
                payloadData = intent.getBundleExtra(VLView.payloadExtraKey).getParcelable(StringDecoder.decode(""));
            }
        } catch (Exception e) {
            DebugLog.printStack(e);
        }

        if (StringUtils.isEmpty(url)) {
            finish();
            return;
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new VLWebViewClient(this));
        webView.setDownloadListener(this::confirmDownload);
        setContentView(webView);

        pageFinishPending = true;
        webView.loadUrl(url);
    }

    // 페이지가 내려주는 파일을 받을지 묻는다.
    private void confirmDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        filePath = url;
        new AlertDialog.Builder(this)
                .setMessage(new File(url).getName())
                .setPositiveButton(android.R.string.ok, new ShareFileClickListener(this))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener(this))
                .show();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public static boolean isPageFinishPending(VLWebView view) {
        return view.pageFinishPending;
    }

    public static void setPageFinishPending(VLWebView view, boolean pending) {
        view.pageFinishPending = pending;
    }

    public static String getTestId(VLWebView view) {
        return view.testId;
    }

    public static CallQuestPayloadData getPayloadData(VLWebView view) {
        return view.payloadData;
    }

    public static int getResultCode(VLWebView view) {
        return view.resultCode;
    }

    public static String getFilePath(VLWebView view) {
        return view.filePath;
    }
}
