/*
 * Turns an incoming wave push into a system notification whose tap sends a broadcast to
 * DefaultOpenReceiver. onReceive takes the WaveMessage from the "wavedata" extra and passes its
 * MessageEntity to showNotification. That method makes sure the "Push" channel exists and builds
 * an explicit broadcast PendingIntent carrying the message. It then shows a big-text notification,
 * or a big-picture one when the message's image downloads within five seconds. The stored message
 * count serves as both the PendingIntent request code and the notification id.
 */
package com.fenvano.lemp.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.fenvano.lemp.malps.DrawableResIds;
import com.fenvano.lemp.malps.StringResIds;
import com.velsavio.ldcc.wave.downstream.ImageDownloader;
import com.velsavio.ldcc.wave.downstream.MessageEntity;
import com.velsavio.ldcc.wave.util.DeviceInfoManager;
import com.velsavio.ldcc.wave.wave.WaveMessage;
import com.bralavio.lemp.core.util.log.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MstMessageReceiver extends BroadcastReceiver {

    private static final String TAG = MstMessageReceiver.class.getSimpleName();

    /**
     * Looks the channel up first and creates it only when missing, so repeated calls do not
     * overwrite settings the user has changed; the name and description come from the same string
     * resource.
     */
    private static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);

            if(mNotificationManager != null) {

                String CHANNEL_ID = "Push";

                NotificationChannel mChannel = mNotificationManager.getNotificationChannel(CHANNEL_ID);

                if(mChannel == null) {
                    CharSequence name = context.getString(StringResIds.notificationChannelName);
                    String description = context.getString(StringResIds.notificationChannelName);
                    mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                    mChannel.setDescription(description);
                    mNotificationManager.createNotificationChannel(mChannel);
                }

            }

        }
    }

    /**
     * Runs synchronously on the receiver's thread and may block for up to five seconds while an
     * image downloads.
     */
    public static void showNotification(Context context, MessageEntity messageVO, Class clazz) {

        createNotificationChannel(context);
        // Used as both the PendingIntent request code and the notification id. For example, with 3
        // stored MESSAGE_INFO entries the id is 3; a later call with the same count replaces that
        // notification and updates its intent extras.
        int nRequestCode = (int) DeviceInfoManager.getInstance(context).countEntries("MESSAGE_INFO");

        String openAction = DeviceInfoManager.peekInstance().getHelper().getPackageNameValue() + ".MESSAGING_OPENED";
        ComponentName componentName = new ComponentName(context,clazz);
        Log.d("인텐트 : ",openAction);
        Intent intent = new Intent(openAction);
        // Setting the component makes the broadcast explicit, so only clazz receives it, whatever
        // the action string.
        intent.setComponent(componentName);



        Bundle bundle = new Bundle();
        bundle.putParcelable("message",messageVO);
        intent.putExtras(bundle);
        intent.putExtra("doc_id", messageVO.getDocId());
        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
        // there; older versions use FLAG_ONE_SHOT, which makes the intent usable once.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(context, nRequestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            pendingIntent = PendingIntent.getBroadcast(context, nRequestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        String content = messageVO.getContent();


        NotificationCompat.Builder notificationBuilder =  new NotificationCompat.Builder(context)
                    .setSmallIcon(DrawableResIds.splashDrawable)
                    .setContentTitle(messageVO.getTitle())
                    .setContentText(messageVO.getContent())
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setContentIntent(pendingIntent);


        // Big-text style is the default; it stays when the image URL is empty or the download
        // fails, and only a downloaded bitmap replaces it with BigPictureStyle.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(messageVO.getTitle()).bigText(messageVO.getContent()));

        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableResIds.iconDrawable));


        // On Android 8 and later a notification needs a channel id to be posted; this must match
        // the id created in createNotificationChannel.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            notificationBuilder.setChannelId("Push");

        if(messageVO.getInappNotiImage() != null){
            if(!TextUtils.isEmpty(messageVO.getInappNotiImage())) {
                final ImageDownloader imageDownloader = new ImageDownloader();
                Bitmap image = null;
                try {
                    // get() blocks onReceive until the download ends or 5 seconds pass, well within
                    // a receiver's time limit. Interruption, download errors and the timeout are
                    // logged and leave image null.
                    image = imageDownloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageVO.getInappNotiImage()).get(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Log.e("WaveUI", "doInBackGround error ", e);
                } catch (ExecutionException e) {
                    Log.e("WaveUI", "doInBackGround error ", e);
                } catch (TimeoutException e) {
                    Log.e("WaveUI", "doInBackGround error ", e);
                }

                if (image != null) {
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(image)
                            .setBigContentTitle(messageVO.getTitle())
                            .setSummaryText(messageVO.getContent()));
                }
            }
        }else{
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(messageVO.getTitle()).bigText(messageVO.getContent()));
        }

        // The same nRequestCode is used as the id, which ties the notification to its
        // PendingIntent.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = notificationBuilder.build();
        notificationManager.notify(nRequestCode, notification);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "MstMessageReceiver : MstMessageReceiver");

        // Expects the wave payload under "wavedata"; the tap target is fixed to
        // DefaultOpenReceiver.
        WaveMessage wr = intent.getExtras().getParcelable("wavedata");
        MessageEntity messageVO = wr.getEntity();
        showNotification(context, messageVO, DefaultOpenReceiver.class);

    }
}
