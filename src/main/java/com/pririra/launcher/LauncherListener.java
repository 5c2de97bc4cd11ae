package com.pririra.launcher;

/**
 * 런처 SDK 처리 결과를 호스트 앱에 전달하는 리스너
 */
public interface LauncherListener {
    void recvLauncherResult(int resultCode, String message);
}
