/*
 * Appends tag then message to the given builder and debug-logs everything the builder holds.
 */
package com.fenravan.sdk.om;

import com.mmc.common.LogUtil;

public abstract class LogHelper {
    public static void appendAndLog(StringBuilder builder, String tag, String message) {
        builder.append(tag).append(message);
        LogUtil.debug(builder.toString());
    }
}
