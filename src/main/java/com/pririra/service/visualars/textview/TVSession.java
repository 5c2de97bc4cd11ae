package com.pririra.service.visualars.textview;

/**
 * AUTH 응답으로 받은 텍스트 뷰 세션 정보
 */
public class TVSession {
    private String requestId;
    private String sessionId;
    private String token;
    private String mdn;
    private String clientId;
    private String launcherVer;

    public void setRequestId(String requestId) { this.requestId = requestId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public void setToken(String token) { this.token = token; }
    public void setMdn(String mdn) { this.mdn = mdn; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setLauncherVer(String launcherVer) { this.launcherVer = launcherVer; }

    public String getSessionId() { return sessionId; }
}
