package com.pririra.service.visualars.webview;

/**
 * 서버가 보낸 UPDATE / SEND_STATUS / ACTIVATE 를 화면으로 넘기는 요청
 */
public class WVRequest {
    private CallTransport message;

    public void setMessage(CallTransport message) { this.message = message; }

    public CallTransport getMessage() { return message; }
}
