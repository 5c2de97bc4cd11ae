/*
 * Chrome client for a web view shown in a dialog: when the page asks to close its window, it
 * dismisses the dialog and then destroys that web view.
 */
package app.glue;

import android.app.Dialog;
import android.webkit.WebView;

import com.pririra.service.visualars.webview.WVWebChromeClient;

// 창 닫기 요청 시 다이얼로그를 닫고 WebView를 정리하는 WebChromeClient 클래스입니다.
public class CloseWindowChromeClient2 extends WVWebChromeClient {

    public final Dialog dialog;
    public final WVWebChromeClient client;

    public CloseWindowChromeClient2(WVWebChromeClient client, Dialog dialog) {
        this.client = client;
        this.dialog = dialog;
    }

    @Override
    public void onCloseWindow(WebView window) {
        dialog.dismiss();
        window.destroy();
    }
}
