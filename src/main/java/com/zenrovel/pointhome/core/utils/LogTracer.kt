/*
 * Wraps android.util.Log so that each level method writes only while PointHomeSDK.logTraceValue is
 * true, falling back to the NAME tag when tag is null. Messages are lambdas, so the string is
 * built only when it will be logged; s ignores the flag and logs at info level.
 */
package com.zenrovel.pointhome.core.utils

import android.util.Log
import com.zenrovel.pointhome.PointHomeSDK

internal object LogTracer {
    private const val NAME = "PointHome:LogTracer"

    /**
     * The flag is read on each call, so changing it affects the very next log.
     */
    fun e(tag: String? = null, message: () -> String) {
        if (PointHomeSDK.logTraceValue) {
            Log.e(tag ?: NAME, message())
        }
    }

    fun w(tag: String? = null, message: () -> String) {
        if (PointHomeSDK.logTraceValue) {
            Log.w(tag ?: NAME, message())
        }
    }

    fun d(tag: String? = null, message: () -> String) {
        if (PointHomeSDK.logTraceValue) {
            Log.d(tag ?: NAME, message())
        }
    }

    fun i(tag: String? = null, message: () -> String) {
        if (PointHomeSDK.logTraceValue) {
            Log.i(tag ?: NAME, message())
        }
    }

    fun v(tag: String? = null, message: () -> String) {
        if (PointHomeSDK.logTraceValue) {
            Log.v(tag ?: NAME, message())
        }
    }

    fun s(tag: String? = null, message: () -> String) {
        // 'PointHomeSDK.logTraceValue' will be ignored and always used.
        Log.i(tag ?: NAME, message())
    }
}
