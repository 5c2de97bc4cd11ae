package app.glue;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import com.pririra.service.callquest.infopush.IPPService;
import com.pririra.service.visualars.emptyview.NotificationProvider;

// 빈 화면(CallQuestEmptyView)이 보일 때 IPPService 를 포그라운드로 올린다.
public class IPPNotificationProvider implements NotificationProvider {
    public final IPPService service;

    public IPPNotificationProvider(IPPService service) {
        this.service = service;
    }

    @Override
    public void onNotification(int id, Notification notification) {
        service.startForeground(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }
}
