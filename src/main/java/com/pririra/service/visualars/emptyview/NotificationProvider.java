package com.pririra.service.visualars.emptyview;

import android.app.Notification;

/**
 * 빈 화면이 표시될 때 서비스의 포그라운드 알림을 올리도록 알려주는 콜백
 */
public interface NotificationProvider {
    void onNotification(int id, Notification notification);
}
