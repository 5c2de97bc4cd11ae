package app.glue;

import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVClient;
import com.pririra.util.StringUtils;

public class WebViewUrlRunnable implements Runnable {
    public final String url;

    public WebViewUrlRunnable(String url) {
        this.url = url;
    }

    @Override
    public void run() {

        WebView webView = WVClient.getWebView();
        if (webView == null) {
            // 웹 뷰가 준비 되기 전에 이 함수가 실행되면 웹 뷰를 출력하지 않고 반환한다.
            return;
        }

        if (StringUtils.isEmpty(url)) {
            // 값이 비어 있으면 아무것도 하지 않는다.
            return;
        }

        if (url.equals(StringDecoder.decode(""))) {
            webView.loadUrl(StringDecoder.decode(""));
        } else {
            webView.loadUrl(StringDecoder.decode(""));
        }
    }
}
