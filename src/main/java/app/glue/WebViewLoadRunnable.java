package app.glue;

import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVClient;

/**
 * 실행 가능한 인스턴스 필드
 */
public class WebViewLoadRunnable implements Runnable {

    @Override
    public void run() {
        WebView webView = WVClient.getWebView();
        if (webView == null) {
            // 웹 뷰가 준비 되기 전에 이 함수가 실행되면 웹 뷰를 출력하지 않고 반환한다.
            return;
        }

        // 불러올 URL
        String url = StringDecoder.decode("");

        // 브라우저 타입
        if (WVClient.getBrowserType() == 2) {
            url = StringDecoder.decode("");
        }

        webView.loadUrl(url);
    }
}
