package com.pririra.network;

import com.pririra.network.dto.ServerResponse;

/**
 * 등록/ACK 요청용 HTTP 클라이언트 (FeedbackRequest 와 같은 전송, 리스너 형태만 다르다)
 */
public class HttpClient2 {

    public interface Listener {
        void onConnectionResult(ServerResponse response, String resultCode, Object extra);

        void onConnectionFail();

        void onCanceled();
    }

    public void post(final Listener listener, final String url, final String body,
                     final PririRaProtocol.NetworkMode mode, final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FeedbackRequest.Result result = FeedbackRequest.post(url, body, mode);
                if (listener == null) {
                    return;
                }
                if (result.response != null) {
                    listener.onConnectionResult(result.response, result.response.getResultCode(), tag);
                } else {
                    listener.onConnectionFail();
                }
            }
        }).start();
    }
}
