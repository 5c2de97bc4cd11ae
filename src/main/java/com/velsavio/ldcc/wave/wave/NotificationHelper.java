package com.velsavio.ldcc.wave.wave;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.fenvano.lemp.view.dialog.PushDialogActivity;
import com.velsavio.ldcc.wave.downstream.MessageEntity;
import com.velsavio.ldcc.wave.util.DeviceInfoManager;

/**
 * wave 메시지 표시: as a dialog (PushDialogActivity) or as a system notification whose tap is
 * broadcast as "<package name>.MESSAGING_OPENED" with the message under "message".
 */
public abstract class NotificationHelper {

    private static final String CHANNEL_ID = "Push";

    public static void showWaveDialog(Context context, MessageEntity message) {
        Intent intent = new Intent(context, PushDialogActivity.class);
        intent.putExtra("message", message);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendNotification(Context context, MessageEntity message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
        }

        // 저장된 메시지 수를 request code 및 notification id 로 사용
        int requestCode = (int) DeviceInfoManager.getInstance(context).countEntries("MESSAGE_INFO");
        Intent intent = new Intent(DeviceInfoManager.getInstance(context).getHelper().getPackageNameValue() + ".MESSAGING_OPENED");
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", message);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getContent())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getContent()))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        notificationManager.notify(requestCode, builder.build());
    }
}
