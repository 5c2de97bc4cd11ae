/*
 * When the web-view service reports a stop, this closes the WVService's session if it has one and
 * then calls stopSelf, so the session is closed before the service stops.
 */
package app.glue;

import com.pririra.service.visualars.webview.WVService;
import com.pririra.util.DebugLog;

/**
 * 서비스 리스너 클래스 필더
 */
public class ServiceStopListener implements com.pririra.service.visualars.webview.ServiceStopListener {

    /**
     * 외부 클래스 참조 변수
     */
    public final WVService service;

    public ServiceStopListener(WVService service) {
        this.service = service;
    }

    @Override
    public void onStopService() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        if (WVService.getSession(service) != null) {
            WVService.getSession(service).close();
        }
        service.stopSelf();
    }
}
