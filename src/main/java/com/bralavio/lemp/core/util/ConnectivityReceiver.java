package com.bralavio.lemp.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * WiFi 상태 변경 receiver (WifiManager.WIFI_STATE_CHANGED_ACTION). Reports a state code to its
 * listener: 0 WIFI_STATE_DISABLED, 1 WIFI_STATE_DISABLING, 2 WIFI_STATE_ENABLED,
 * 3 WIFI_STATE_ENABLING, 4 WIFI_STATE_UNKNOWN.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface onChangeNetworkStatusListener {
        void onChange(int state);
    }

    private onChangeNetworkStatusListener listener;

    public ConnectivityReceiver(Context context) {
    }

    public void setOnChangeNetworkStatusListener(onChangeNetworkStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                case WifiManager.WIFI_STATE_DISABLED: listener.onChange(0); break;
                case WifiManager.WIFI_STATE_DISABLING: listener.onChange(1); break;
                case WifiManager.WIFI_STATE_ENABLED: listener.onChange(2); break;
                case WifiManager.WIFI_STATE_ENABLING: listener.onChange(3); break;
                default: listener.onChange(4); break;
            }
        }
    }
}
