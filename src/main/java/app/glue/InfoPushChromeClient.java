package app.glue;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.pririra.service.callquest.infopush.InfoPushView;
import com.pririra.util.DebugLog;

// InfoPush 웹 뷰의 콘솔 메시지를 로그로 남긴다.
public class InfoPushChromeClient extends WebChromeClient {
    public final InfoPushView infoPushView;

    public InfoPushChromeClient(InfoPushView infoPushView) {
        this.infoPushView = infoPushView;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        DebugLog.debug(InfoPushChromeClient.class.getSimpleName(), consoleMessage.message());
        return true;
    }
}
