package com.pririra.service.callquest.visualLink;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.infopush.IPPService;
import com.pririra.util.DebugLog;

import app.glue.NotificationCancelTimer;

/**
 * Android 10 이상에서 오버레이 없이 비주얼 링크를 알림(전체 화면 인텐트)으로 띄운다.
 * 알림은 표시 시간이 지나면 NotificationCancelTimer 가 지운다.
 */
public class VDLService_10 {

    private static final int RUNNING_ID = 6000;
    private static final int QUEUED_ID = 1000;
    private static final long SHOW_MILLIS = 10000L;

    private final Context context;
    private final CallQuestPayloadData payloadData;
    private final String remark;
    private String title;
    private String iconUrl;
    private String subtitle;
    private String body;
    private boolean queued = false;
    private boolean running = false;

    public VDLService_10(Context context, CallQuestPayloadData payloadData, String remark) {
        this.context = context;
        this.payloadData = payloadData;
        this.remark = remark;
    }

    public static boolean isRunning(VDLService_10 service) {
        return service.running;
    }

    public void setStyle(String title, String iconUrl, String subtitle, String body) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.subtitle = subtitle;
        this.body = body;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public void showVisualLink(String packageName, String className, String data, String download, int index) {
        notify(VlViewLauncher.buildIntent(context, payloadData, remark, VLView.typePackage, download, packageName, className, data, queued, index));
    }

    public void showTitleLink(String url, int index) {
        notify(VlViewLauncher.buildIntent(context, payloadData, remark, VLView.typeUrl, url, null, null, null, queued, index));
    }

    private void notify(Intent intent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context, IPPService.CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(body)
            .setSubText(subtitle)
            .setSmallIcon(context.getApplicationInfo().icon)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, true)
            .setAutoCancel(true);
        running = !queued;
        try {
            manager.notify(running ? RUNNING_ID : QUEUED_ID, builder.build());
            new NotificationCancelTimer(this, SHOW_MILLIS, 1000L, manager).start();
        } catch (Exception e) {
            DebugLog.printStack(e);
        }
    }
}
