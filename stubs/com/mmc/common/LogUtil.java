/*
 * STAND-IN for com.mmc.common.LogUtil, a logger of the ad SDK front (com.mmc.*), which is not in
 * the tree nor served by Maven Central. Only the members com.fenravan.sdk calls; lines go to
 * android.util.Log under the tag "LogUtil", debug lines only while debugEnabled is set.
 */
package com.mmc.common;

import android.util.Log;

public final class LogUtil {
    public static boolean debugEnabled = false;

    public static void debug(String msg) {
        if (debugEnabled) Log.d("LogUtil", msg);
    }

    public static void info(String msg) {
        Log.i("LogUtil", msg);
    }

    public static void warn(String msg) {
        Log.w("LogUtil", msg);
    }

    public static void error(String msg) {
        Log.e("LogUtil", msg);
    }
}
