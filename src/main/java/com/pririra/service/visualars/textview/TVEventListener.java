package com.pririra.service.visualars.textview;

/**
 * TextView 이벤트 리스너 인터페이스
 * TVSocketInterface에서 사용하는 이벤트 콜백
 */
public interface TVEventListener {
    /**
     * 서비스 종료 이벤트
     */
    public void onFinishService();
    /**
     * 알림 메시지 이벤트
     */
    public void onAlertMessage(String message);

    /**
     * TextView 비활성화 이벤트
     */
    public void onDisableView();
}
