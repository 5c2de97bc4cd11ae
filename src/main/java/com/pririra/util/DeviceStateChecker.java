package com.pririra.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * 배터리 최적화에서 제외되어 있는지 확인한다.
 */
public abstract class DeviceStateChecker {

    public static boolean check(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
}
