package com.fenravan.sdk.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ad ids in the app's preferences so they survive a restart.
 */
public final class DeviceStore {
    public static final String PREFS = "fenravan_sdk";

    public static void storeIdentity(Context context, String adid, String sid) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("adid", adid).putString("sid", sid).apply();
    }
}
