/*
 * Broadcast receiver that runs for any non-null intent. It first cancels the notification with id
 * 1001. Then, if the intent carries extras, it reads a URL string from them, wraps it in a new
 * activity intent with that URI as data and fires it through a PendingIntent.
 */
package com.pririra.launcher;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pririra.util.DebugLog;

import app.glue.StringDecoder;

public class NotificationReceiver extends BroadcastReceiver {

    @SuppressWarnings("unused")
    private static final String notificationTag = StringDecoder.decode("");

    /**
     * cancel(int) removes only a notification posted with id 1001 and a null tag. A notification
     * posted with a tag under the same id stays.
     */
    private void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(StringDecoder.decode(""));

        notificationManager.cancel(1001);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug(StringDecoder.decode(""), StringDecoder.decode("") + context.getPackageName());

        if (intent != null) {
            // The notification is cancelled before the extras are checked, so it goes away even
            // when no URL is delivered.
            cancelNotification(context);

            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String schemeUrl = bundle.getString(StringDecoder.decode(""));

                Uri data = Uri.parse(schemeUrl);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot and
                // replaces its data on each broadcast. FLAG_IMMUTABLE is required when targeting
                // Android 12 or later.
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        0, new Intent(
                                StringDecoder.decode(""), data),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (pendingIntent != null) {
                    try {
                        // A cancelled PendingIntent only prints its stack trace, and the receiver
                        // returns normally.
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
