package com.fenvano.lemp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvano.lemp.malps.SlideFragmentActivity;
import com.bralavio.lemp.core.util.log.Logger;

/**
 * 네트워크 연결 변경 receiver of the launcher activity (SlideFragmentActivity.getConnectionReceiver).
 * Logs whether a network is connected after each connectivity change.
 */
public class CheckConnectionReceiver extends BroadcastReceiver {
    private final SlideFragmentActivity activity;

    public CheckConnectionReceiver(SlideFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        Logger.d(CheckConnectionReceiver.class.getSimpleName(), "connected : " + (info != null && info.isConnected()));
    }
}
