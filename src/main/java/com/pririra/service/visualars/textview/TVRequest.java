package com.pririra.service.visualars.textview;

/**
 * 서버가 보낸 UPDATE 를 세션과 함께 화면으로 넘기는 요청
 */
public class TVRequest {
    private TVSession session;
    private TVMessage message;

    public void setSession(TVSession session) { this.session = session; }
    public void setMessage(TVMessage message) { this.message = message; }

    public TVSession getSession() { return session; }
    public TVMessage getMessage() { return message; }
}
