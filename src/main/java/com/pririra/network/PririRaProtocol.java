package com.pririra.network;

/**
 * 서버 요청 본문 형식
 */
public final class PririRaProtocol {

    private PririRaProtocol() {
    }

    public enum NetworkMode {
        DEFAULT,
        JSON
    }
}
