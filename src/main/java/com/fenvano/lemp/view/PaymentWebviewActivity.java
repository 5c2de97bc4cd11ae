package com.fenvano.lemp.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

/**
 * 결제 화면 of PaymentWebviewPlugin (request 32519): posts the "postData" extra to the "payUrl"
 * extra (the payment gateway's page) in a web view. The gateway's return page ends the payment by
 * loading {@code malpspay://result?code=N}; N goes back in the "code" extra (0 success, 1 fail,
 * 2 cancel, PaymentWebviewPlugin.PaymentResult). The back key cancels (code 2).
 */
public class PaymentWebviewActivity extends Activity {
    public static final String RESULT_SCHEME = "malpspay";
    private static final int CODE_FAIL = 1;
    private static final int CODE_CANCEL = 2;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (!RESULT_SCHEME.equals(uri.getScheme())) {
                    return false;
                }
                int code = CODE_FAIL;
                try {
                    code = Integer.parseInt(uri.getQueryParameter("code"));
                } catch (NumberFormatException e) {
                    // no or unreadable code: the payment did not succeed
                }
                finishWith(code);
                return true;
            }
        });
        setContentView(webView);

        String payUrl = getIntent().getStringExtra("payUrl");
        String postData = getIntent().getStringExtra("postData");
        webView.postUrl(payUrl, postData.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void onBackPressed() {
        finishWith(CODE_CANCEL);
    }

    private void finishWith(int code) {
        setResult(RESULT_OK, new Intent().putExtra("code", code));
        finish();
    }
}
