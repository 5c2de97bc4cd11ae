/*
 * Appends the exception's full stack trace to the caller's builder, which is thereby changed, and
 * logs it at info level.
 */
package com.fenravan.sdk.core;

import android.util.Log;

import com.mmc.common.LogUtil;

public abstract class ErrorLogger {

    public static void logException(Exception e, StringBuilder sb) {
        String str;
        str = Log.getStackTraceString(e);
        sb.append(str);
        LogUtil.info(sb.toString());
    }

}
