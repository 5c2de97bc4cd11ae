package com.bralavio.lemp.core.application;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bralavio.lemp.core.mdm.MdmUtil;
import com.bralavio.lemp.core.util.log.Logger;
import com.bralavio.lemp.core.util.res.RUtil;

/**
 * 최근 앱 목록에서 앱을 밀어서 종료하는 것을 감지하는 서비스.<br>
 * Started by LPCFragmentActivity.onStart only when LPCInit.USE_MDM; runs in the foreground so it
 * outlives the activity, and on task removal sends the MDM exit message the way terminate() does.
 */
public class SwipeWatcherService extends Service {

    private static final String TAG = "SwipeWatcherService";
    private static final int NOTIFICATION_ID = 7301;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel id comes from the string resource, as for the download notification.
        String channelId = getString(RUtil.getStringR(this, "notification_channel_id"));
        CharSequence appName = getApplicationInfo().loadLabel(getPackageManager());

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(appName)
                .setSmallIcon(android.R.drawable.ic_menu_agenda)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);

        // Not restarted after the process dies; the next onStart starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.d(TAG, "task removed, send MDM exit");
        MdmUtil.getInstance(getApplicationContext()).sendExitMsg();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
