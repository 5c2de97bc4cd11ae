/*
 * Stop callback for an IPPService. When told to stop, it writes a debug log line, stops the
 * service's empty view through IPPService.stopEmptyViewOf, and then calls stopSelf on the same
 * service.
 */
package app.glue;

import com.pririra.service.callquest.infopush.IPPService;
import com.pririra.service.callquest.infopush.ServiceStopListener;
import com.pririra.util.DebugLog;

public class IppServiceStopListener implements ServiceStopListener {
	public final IPPService service;
	

    public IppServiceStopListener(IPPService service) {
        this.service = service;
    }
	
    @Override
    public void onStopService() {
        DebugLog. debug(StringDecoder.decode(""), StringDecoder.decode(""));
        IPPService.stopEmptyViewOf(this.service);
        this.service.stopSelf();
    }
}
