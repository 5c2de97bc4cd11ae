package com.pririra.service.visualars.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 웹 뷰 오버레이의 크롬 클라이언트: 페이지가 창을 닫으면 오버레이를 끈다.
 */
public class WVWebChromeClient extends WebChromeClient {

    @Override
    public void onCloseWindow(WebView window) {
        WVClient.disableView();
    }
}
