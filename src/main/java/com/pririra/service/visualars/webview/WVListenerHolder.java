package com.pririra.service.visualars.webview;

/**
 * 방송 명령(새로 고침 / 중지)을 받을 웹 뷰 오버레이
 */
public class WVListenerHolder {

    private final WVClient listener;

    public WVListenerHolder(WVClient listener) {
        this.listener = listener;
    }

    public static WVClient getListener(WVListenerHolder holder) {
        return holder.listener;
    }
}
