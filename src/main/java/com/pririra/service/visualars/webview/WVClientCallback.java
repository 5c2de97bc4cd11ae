package com.pririra.service.visualars.webview;

/**
 * 웹 뷰 오버레이가 관리자에게 알리는 콜백
 */
public interface WVClientCallback {
    void onShowView(ViewInfo params);

    void onHideView(ViewInfo params);

    void onDisableView();

    void onExecuteBrowser();

    void onAlertMessage(String message);

    void onReceivedTerminateCommand();

    void onFinishService();
}
