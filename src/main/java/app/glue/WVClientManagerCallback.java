/*
 * Callback from the web view client into its manager. Show and hide events are only logged, and
 * disable and finish both destroy the manager. Browser and terminate commands go to the manager's
 * client when one exists, and alert text is posted to the manager's handler as message 2000.
 */
package app.glue;

import android.os.Message;

import com.pririra.service.visualars.webview.WVClientManager;
import com.pririra.service.visualars.webview.WVClientCallback;
import com.pririra.service.visualars.webview.ViewInfo;
import com.pririra.util.DebugLog;

public class WVClientManagerCallback implements WVClientCallback{
    public final WVClientManager manager;

    public WVClientManagerCallback(WVClientManager manager) {
        this.manager = manager;
    }

    @Override
    public void onShowView(ViewInfo params) {
        // A null ViewInfo logs a separate line and returns before the URL is read.
        if (params == null) {
            DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + params.getUrl().toString());
    }

    @Override
    public void onHideView(ViewInfo params) {
        if (params == null) {
            DebugLog.debug(StringDecoder.decode("") , StringDecoder.decode(""));
            return;
        }
        DebugLog.debug(StringDecoder.decode("") , StringDecoder.decode("") + params.getUrl().toString());
    }

    @Override
    public void onDisableView() {
        DebugLog.debug(StringDecoder.decode("") , StringDecoder.decode(""));
        WVClientManager.destroy(this.manager);
    }

    @Override
    public void onExecuteBrowser() {
        // With no client there is nothing to open, and the call is dropped silently.
        if (WVClientManager.getClient(this.manager) == null) {
            return;
        }
        WVClientManager.getClient(manager).executeBrowser(true);
    }

    @Override
    public void onAlertMessage(String message) {
        // The alert is queued as message 2000 with the text as its payload, so it is handled on
        // the handler's thread rather than the caller's.
        Message msg = new Message();
        msg.what = 2000;
        msg.obj = message;
        WVClientManager.getHandler(this.manager).sendMessage(msg);
    }

    @Override
    public void onReceivedTerminateCommand() {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode(""));
        // As with the browser command, a missing client makes terminate a silent no-op after the
        // log line.
        if (WVClientManager.getClient(this.manager) == null) {
            return;
        }
        WVClientManager.getClient(this.manager).terminate();
    }

    @Override
    public void onFinishService() {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
        WVClientManager.destroy(this.manager);
    }
}
