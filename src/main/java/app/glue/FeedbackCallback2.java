/*
 * Feedback request listener that only logs. A canceled, failed or completed request each writes
 * one info line with a decoded tag and message. None of the three callbacks reads its arguments or
 * uses the stored LauncherFeedbackHandler.
 */
package app.glue;

import com.pririra.network.FeedbackRequest;
import com.pririra.network.LauncherFeedbackHandler;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;

public class FeedbackCallback2 implements FeedbackRequest.Listener {

    public final LauncherFeedbackHandler handler;

    public FeedbackCallback2(LauncherFeedbackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onCanceled() {
        DebugLog.info(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
    }

    @Override
    public void onConnectionFail(String message, int code, String type) {
        DebugLog.info(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
    }

    /**
     * The response and the exception text are not inspected, so any completed request produces the
     * same log line whatever it contains.
     */
    @Override
    public void onConnectionResult(ServerResponse config, String exception) {
        DebugLog.info(
                StringDecoder.decode(""),
                StringDecoder.decode("")
        );
    }


}
