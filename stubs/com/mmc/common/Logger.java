/*
 * STAND-IN for com.mmc.common.Logger, a logger of the ad SDK front (com.mmc.*), which is not in
 * the tree nor served by Maven Central. Only the members com.fenravan.sdk calls; lines go to
 * android.util.Log under the tag "Logger", debug and trace lines only while debugMode is set.
 */
package com.mmc.common;

import android.content.Context;
import android.util.Log;

public final class Logger {
    public static boolean debugMode = false;

    public static void debug(String msg) {
        if (debugMode) Log.d("Logger", msg);
    }

    public static void trace(String msg) {
        if (debugMode) Log.v("Logger", msg);
    }

    public static void info(String msg) {
        Log.i("Logger", msg);
    }

    public static void error(String msg) {
        Log.e("Logger", msg);
    }

    /** A line logged for the given app context (its package name leads the line). */
    public static void log(Context context, String msg) {
        Log.i("Logger", context.getPackageName() + " " + msg);
    }
}
