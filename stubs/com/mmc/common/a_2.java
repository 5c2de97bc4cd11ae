/*
 * STAND-IN for com.mmc.common.a_2, the ad SDK front's logger under its shrunk name (com.mmc.*
 * is not in the tree nor served by Maven Central). Only the members com.fenravan.sdk calls:
 * a is the debug flag, d a debug line, e an ad event name, f an info/error line.
 */
package com.mmc.common;

import android.util.Log;

public final class a_2 {
    public static boolean a = false;

    public static void d(String msg) {
        if (a) Log.d("a_2", msg);
    }

    public static void e(String event) {
        Log.i("a_2", "event " + event);
    }

    public static void f(String msg) {
        Log.i("a_2", msg);
    }
}
