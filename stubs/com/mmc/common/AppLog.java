/*
 * STAND-IN for com.mmc.common.AppLog, a logger of the ad SDK front (com.mmc.*), which is not in
 * the tree nor served by Maven Central. Only the members com.fenravan.sdk calls; lines go to
 * android.util.Log under the tag "AppLog", debug lines only while isDebug is set.
 */
package com.mmc.common;

import android.util.Log;

public final class AppLog {
    public static boolean isDebug = false;

    public static void debug(String msg) {
        if (isDebug) Log.d("AppLog", msg);
    }

    /** An ad event name, e.g. "C_BRIGE" for a click reported by the page. */
    public static void event(String name) {
        Log.i("AppLog", "event " + name);
    }

    /** A log line sent by the ad page. */
    public static void print(String msg) {
        Log.i("AppLog", String.valueOf(msg));
    }
}
