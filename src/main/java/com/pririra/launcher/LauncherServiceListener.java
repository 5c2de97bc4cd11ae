package com.pririra.launcher;

/**
 * 서비스(InfoPush, VisualLink, 텍스트/웹 뷰) 진행을 호스트 앱에 알리는 리스너
 */
public interface LauncherServiceListener {
    void onService();

    void onTestFinished(String result);

    void onLinkHandled();

    void onCallLinkHandled(String callId);
}
