/*
 * Handler that applies messages to the static TVClient state on the thread whose looper it was
 * created on. Message 1 stores text view info and, once a test is done, reports it to the
 * launcher's service listener and leaves test mode. Message 2 resets the client, 40001 flips the
 * visibility of the top layout, body and root view, and 40002 sets the opacity from a Float
 * payload.
 */
package app.glue;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pririra.launcher.LauncherPririRa;
import com.pririra.launcher.LauncherServiceListener;
import com.pririra.service.visualars.textview.TVClient;
import com.pririra.service.visualars.textview.TextViewInfo;
import com.pririra.util.DebugLog;

public class TVClientMessageHandler extends Handler {

    public TVClientMessageHandler() {
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                try {
                    // A payload that is not a TextViewInfo throws a ClassCastException, which the
                    // catch only logs.
                    TVClient.setInfo((TextViewInfo) message.obj);
                    if (TVClient.isTestDone()) {
                        LauncherServiceListener listener = LauncherPririRa.getInstance().getServiceListener();
                        if (listener == null) {
                            // Without a listener it returns before clearing test mode.
                            return;
                        }
                        listener.onTestFinished(StringDecoder.decode(""));
                        TVClient.setTestMode(false);
                    }
                } catch (Exception e) {
                    DebugLog.printStack(e);
                }
                break;
            case 2:
                TVClient.reset();
                break;
            case 40001:
                // Toggles the visibility of the top layout, body and root view together
                boolean status = TVClient.isShown();
                boolean show = !status;
                // If any of the three views is missing, nothing changes, including the shown flag.
                if (TVClient.getTopLayout() == null || TVClient.getBody() == null || TVClient.getRootView() == null) {
                    return;
                }
                TVClient.getTopLayout().setControlsVisible(show);
                TVClient.getBody().setVisible(show);
                TVClient.getRootView().setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                TVClient.setShown(show);
                break;
            case 40002:
                try {
                    // A null or non-Float payload throws when cast and unboxed, and the catch only
                    // logs it.
                    TVClient.setOpacity((Float) message.obj);
                } catch (Exception e) {
                    DebugLog.printStack(e);
                }
        }
    }
}
