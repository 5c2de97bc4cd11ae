/*
 * Receives the outcome of a FeedbackRequest for a LauncherFeedbackHandler and only logs it: a
 * connection failure, a cancellation and a server result each write one info log line. None of the
 * three retries, reads the response or changes the handler's state.
 */
package app.glue;

import com.pririra.network.FeedbackRequest;
import com.pririra.network.LauncherFeedbackHandler;
import com.pririra.network.dto.ServerResponse;
import com.pririra.util.DebugLog;

public class FeedbackCallback implements FeedbackRequest.Listener {

    // 외부 클래스 참조 변수
    public final LauncherFeedbackHandler handler;

    public FeedbackCallback(LauncherFeedbackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onConnectionFail(String failMessage, int responseCode, String requestType) {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    @Override
    public void onCanceled() {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    @Override
    public void onConnectionResult(ServerResponse feedbackResponse, String requestType) {
        DebugLog.info(StringDecoder.decode(""), StringDecoder.decode(""));
    }

}
