/*
 * On a stop request, releases the service's empty view when one exists and then stops the service
 * itself, so the view is released before the service goes away.
 */
package app.glue;

import com.pririra.service.visualars.textview.TVService;
import com.pririra.util.DebugLog;

public class TVServiceStopListener implements com.pririra.service.visualars.webview.ServiceStopListener {
    public final TVService service;

    public TVServiceStopListener(TVService service) {
        this.service = service;
    }

    @Override
    public void onStopService() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        if (TVService.getEmptyView(this.service) != null) {
            TVService.getEmptyView(this.service).release();
        }
        this.service.stopSelf();
    }
}
