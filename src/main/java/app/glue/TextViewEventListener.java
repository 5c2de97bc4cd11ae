/*
 * Event listener for a text view client manager. Finishing the service and disabling the view both
 * log a line and call TVClientManager.stop on the held manager. An alert is forwarded to the
 * manager's handler as message code 2000, with the text as its object.
 */
package app.glue;

import android.os.Handler;
import android.os.Message;

import com.pririra.service.visualars.textview.TVClientManager;
import com.pririra.util.DebugLog;

public class TextViewEventListener implements com.pririra.service.visualars.textview.TVEventListener {
    public final TVClientManager manager;

    public TextViewEventListener(TVClientManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFinishService() {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

        TVClientManager.stop(this.manager);
    }

    @Override
    public void onDisableView() {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));

        TVClientManager.stop(manager);
    }

    @Override
    public void onAlertMessage(String message) {

        Message msg = new Message();
        msg.what = 2000;
        msg.obj = message;
        // The handler is fetched at each alert, so it must already be set on the manager when an
        // alert arrives.
        Handler handler = TVClientManager.getHandler(manager);
        handler.sendMessage(msg);
    }
}
