package com.pririra.network.dto;

/**
 * 결제 서버 응답 값 (사용자 값, 단말 값, 토큰, 세션)
 */
public class StaticConfig {
    private final String userValue;
    private final String deviceValue;
    private final String tokenValue;
    private final String sessionValue;

    public StaticConfig(String userValue, String deviceValue, String tokenValue, String sessionValue) {
        this.userValue = userValue;
        this.deviceValue = deviceValue;
        this.tokenValue = tokenValue;
        this.sessionValue = sessionValue;
    }

    public String getUserValue() { return userValue; }
    public String getDeviceValue() { return deviceValue; }
    public String getTokenValue() { return tokenValue; }
    public String getSessionValue() { return sessionValue; }
}
