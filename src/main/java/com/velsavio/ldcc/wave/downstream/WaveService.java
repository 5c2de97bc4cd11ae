/*
 * Receives Firebase push messages and routes them. Messages recognised by LauncherPririRa are
 * handed to it. Other messages of push type "1" are processed at once, and the rest only from
 * 09:00 to 19:59 in the device's default time zone; outside those hours they are marked with state
 * 0. Processing reports receipt, stores the message in the MESSAGE_INFO table, then passes it to a
 * registered listener or, when there is none, broadcasts it. A refreshed token is stored and, for
 * a device already created, passed to PushRegistrar.updateDevice.
 */
package com.velsavio.ldcc.wave.downstream;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteConstraintException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pririra.launcher.LauncherPririRa;
import com.velsavio.ldcc.wave.util.DeviceInfoDbHelper;
import com.velsavio.ldcc.wave.util.DeviceInfoManager;
import com.velsavio.ldcc.wave.wave.NotificationHelper;
import com.velsavio.ldcc.wave.wave.PushRegistrar;
import com.velsavio.ldcc.wave.wave.WaveMessage;
import com.velsavio.ldcc.wave.wave.WaveSessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class WaveService extends FirebaseMessagingService {
    public static final String TAG = WaveService.class.getSimpleName();

    Date lastMessageDate;
    /**
     * The format yields strings such as "09 05 30", so splitting on a space gives the 24-hour
     * value first.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH mm ss", Locale.KOREA);
    DeviceInfoDbHelper waveInfoDbHelper;
    WaveConfig messageListener = new WaveConfig() {
        @Override
        public void onWaveMessage(MessageEntity waveMessage) {
            if (waveMessage != null) {
                Log.d(TAG, "Message Notification Body : " + waveMessage.getContent());
                NotificationHelper.showWaveDialog(getApplicationContext(), waveMessage);
                NotificationHelper.sendNotification(getApplicationContext(), waveMessage);
            }
        }
    };

    /**
     * Stores the received message and delivers it to the listener or via broadcast.
     */
    private void handleWaveMessage(RemoteMessage remoteMessage) {
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);

        // A full wake lock that also turns the screen on is held for the whole handling. Both
        // normal exits below release it, the duplicate path before its early return.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "wave:tag");
        wakeLock.acquire();
        WaveSessionManager waveSessionManager = WaveSessionManager.getInstance();
        // Receipt is reported from the raw data before the duplicate check, so a repeated doc_id
        // is still reported.
        waveSessionManager.sendReceiveResult(getApplicationContext(), remoteMessage.getData().get("doc_id"),remoteMessage.getData().get("cmp_nm"),
                remoteMessage.getData().get("create_at"), remoteMessage.getData().get("agent_id"));

        final WaveMessage waveMessage = new WaveMessage(remoteMessage);

        Log.d(TAG, "waveMessage: " + waveMessage.toString());
        ContentValues contentValue;

        // DB에 메시지 저장
        try {
            contentValue = waveMessage.toContentValues();
            DeviceInfoManager.getInstance(getApplicationContext()).insertRow("MESSAGE_INFO", contentValue);
            // Marks the stored row with state 1, in contrast to state 0, which onMessageReceived
            // sets for messages arriving outside the allowed hours.
            DeviceInfoManager.peekInstance().updateMessageState(1, waveMessage.getDocId());
        } catch (SQLiteConstraintException e){
            Log.d(TAG, "waveMessage :  doc id is redundant. message is dropped.");
            wakeLock.release();
            return;
        }

        // A registered listener takes priority and receives the entity directly; no broadcast is
        // sent then.
        WaveConfig listener = WaveSessionManager.getInstance().getDownstream();
        if (listener != null) {

            listener.onWaveMessage(waveMessage.getEntity());
        } else {
            // The action is the stored package name value plus .MESSAGING_RECEIVED. A receiver
            // that reads the wavedata extra, as WaveDefaultMessageReceiver does, can listen for
            // it.
            String action = DeviceInfoManager.peekInstance().getHelper().getPackageNameValue() + ".MESSAGING_RECEIVED";
            Log.d("인텐트 : ",action);
            Intent intent = new Intent(action);
            intent.putExtra("wavedata", waveMessage);
            if (waveMessage.getEntity() != null && waveMessage.getEntity().getPushType() != null) {
                intent.putExtra("push_type", waveMessage.getEntity().getPushType());
            }

            List<ResolveInfo> resolveInfos = getApplication().getPackageManager().queryBroadcastReceivers(intent, 0);
            // Each matching receiver overwrites the component, so the intent is made explicit for
            // the last receiver returned. With no match it stays implicit.
            for (ResolveInfo resolveInfo : resolveInfos) {
                ComponentName component = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                intent.setComponent(component);
                Log.d(TAG, "PendingIntent component = " + component.flattenToString());
            }

            PendingIntent pendingIntent = null;

            // From API 31 a PendingIntent must declare its mutability, hence FLAG_IMMUTABLE there.
            // FLAG_ONE_SHOT lets it be sent only once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE  |PendingIntent.FLAG_ONE_SHOT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            }
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "PendingIntent send error", e);
            }
        }

        // wakelock 해제
        wakeLock.release();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("WAVE_LOG", "wave received.");

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // 콜타임 SDK 의 메시지는 데이터를 인텐트 extras 로 옮겨 SDK 에 넘기고 끝낸다.
        Intent intent = new Intent();
        // Every data entry becomes a string extra so the SDK can inspect the message as an Intent.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        LauncherPririRa pririRa = LauncherPririRa.getInstance();
        pririRa.init(getApplicationContext());
        if (pririRa.isCloudMessageForPririRaService(intent)) {
            pririRa.runPririRaService(intent);
            // A message the SDK claims stops here: it is not reported, stored or shown by this
            // service.
            return;
        }

        String pushType = remoteMessage.getData().get("push_type");

        // push type 1 은 시간 제한 없이 바로 처리
        if (TextUtils.equals(pushType, "1")) {
            handleWaveMessage(remoteMessage);
        } else {
            // 시분초 확인을 위한 시간 포멧
            lastMessageDate = new Date();
            String strHour = null;
            strHour = timeFormat.format(lastMessageDate);

            // 시 추출을 위한 문자열 분리
            String[] arrHour = strHour.split(" ");

            // 업무시간(09:00 ~ 20:00)
            // 업무시간 내에만 처리, 그 이외에는 메시지 드랍
            if (Integer.parseInt(arrHour[0]) >= 9 && Integer.parseInt(arrHour[0]) < 20) {
                Log.d("마케팅 시간", "가능");
                handleWaveMessage(remoteMessage);
            } else {
                Log.d("마케팅 시간", "끝");
                // A dropped message only gets state 0 for its doc_id; it is not stored, reported
                // or shown.
                DeviceInfoManager.getInstance(getApplicationContext()).updateMessageState(0, remoteMessage.getData().get("doc_id"));
                return;
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "onNewToken : Refreshed token");
        try {
            waveInfoDbHelper = DeviceInfoManager.getInstance(getApplicationContext()).getHelper();
            // When the manager has no helper, a new one is opened on deviceInfo.db with version 1
            // so that the token can still be stored.
            if(waveInfoDbHelper == null){
                Log.d(TAG, " waveInfoDBHelper null !!");
                waveInfoDbHelper = new DeviceInfoDbHelper(this, "deviceInfo.db",
                        null, 1);
            }

            waveInfoDbHelper.setFcmToken(s);

            // 디바이스 등록이 된 상태이면 업데이트한다.
            if (waveInfoDbHelper.getCreated() == 1){
                // The wait on get() happens on a separate thread, so this callback returns without
                // blocking; the result is only logged.
                final AsyncTask _updateTask = PushRegistrar.getInstance().updateDevice(s,getApplicationContext());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 디바이스 업데이트 결과를 기다린다.
                            String result = (String) _updateTask.get();
                            Log.d(TAG, "sendUpdateInfoToServer Result : " + result);
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
