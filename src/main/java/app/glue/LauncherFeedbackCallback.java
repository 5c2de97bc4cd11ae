/*
 * Feedback request listener whose three outcomes (result, failure, cancel) each write one info log
 * line. The response, data and error details are not read, and none of these methods uses the
 * stored handler.
 */
package app.glue;

import com.pririra.network.FeedbackRequest;
import com.pririra.network.LauncherFeedbackHandler;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;

public class LauncherFeedbackCallback implements FeedbackRequest.Listener {
    public final LauncherFeedbackHandler feedbackHandler;

    @Override
    public void onConnectionResult(ServerResponse serverResponse, String data) {
        DebugLog.info(StringDecoder.decode("") , StringDecoder.decode(""));
    }

    @Override
    public void onConnectionFail(String userMessage, int errorCode, String errorString) {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    @Override
    public void onCanceled() {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    public LauncherFeedbackCallback(LauncherFeedbackHandler nfcFeedbackHandler) {
        this.feedbackHandler = nfcFeedbackHandler;
    }
}
