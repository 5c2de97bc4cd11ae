package com.bralavio.lemp.core.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bralavio.lemp.core.def.Def;
import com.bralavio.lemp.core.provider.LPCLocalFileProvider;
import com.bralavio.lemp.core.util.res.RUtil;

/**
 * 다운로드 서비스의 기반 클래스.<br>
 * Holds the download folder shared by the download service, ApplicationExitPlugin and
 * ImageViewerActivity, and the notification manager the service reports completion with.
 */
public abstract class AbstractDownloadService extends Service implements IDownload {

    /**
     * Download folder; read by DownloadTask when its class loads, so it must never be null.
     */
    protected static String path = LPCLocalFileProvider.URI_PREFIX + Def.ROOT_DOWNLOAD_DIR;

    protected NotificationManager notificationManager;

    public static void setDownloadPath(String downloadPath) {
        path = downloadPath;
    }

    public static String getDownloadPath() {
        return path;
    }

    /**
     * Gets the notification manager and, from API 26 on, makes sure the channel named by the
     * string resource "notification_channel_id" exists, since completion notices are posted there.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(RUtil.getStringR(this, "notification_channel_id"));
            if (notificationManager.getNotificationChannel(channelId) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                        getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * Started service only; no binding.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
