package app.glue;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pririra.util.DebugLog;

// window.close() 호출 시 다이얼로그를 닫고 웹뷰를 정리하는 클라이언트
public class CloseWindowChromeClient extends WebChromeClient {

    // 외부 클래스 참조 변수
    public final WebPopupHelper owner;
    public final Dialog dialog;

    public CloseWindowChromeClient(WebPopupHelper owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onCloseWindow(WebView window) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        // 다이얼로그를 먼저 사라지게 한다.
        dialog.dismiss();

        // 웹뷰를 숨기고 파괴한다.
        window.setVisibility(View.GONE);
        window.destroy();
        super.onCloseWindow(window);
    }
}
