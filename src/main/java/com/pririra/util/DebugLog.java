/*
 * Gates Android log output behind static switches: a message passes when its per-call condition or
 * the global verbose flag is true, and null text is always dropped. The plain debug, error and
 * info calls pass the shared debug flag as that condition. Separately, appendLog grows a lazily
 * created buffer that clearLogBuffer discards.
 */
package com.pririra.util;

import android.util.Log;
import app.glue.StringDecoder;

public abstract class DebugLog {
    private static StringBuffer logBuffer;
    private static final String TAG = StringDecoder.decode("");
    private static boolean debugEnabled = false;
    /**
     * When true, this overrides every per-call condition, including printStack's check of the
     * debug flag.
     */
    private static boolean verboseEnabled = false;
    private static String tagPrefix = "";

    public static synchronized void clearLogBuffer() {
        logBuffer = null;
    }

    public static void debug(String message, String info) {
        debugWhen(debugEnabled, message, info);
    }

    public static void debugWhen(boolean condition, String message, String info) {
        if (info != null) {
            if (condition || verboseEnabled) {
                Log.d(message, info);
            }
        }
    }

    public static synchronized void setDebugEnabled(boolean flag) {
        debugEnabled = flag;
    }

    public static void error(String tag, String text) {
        errorWhen(debugEnabled, tag, text);
    }

    public static void errorWhen(boolean condition, String tag, String label) {
        if (label != null) {
            if (condition || verboseEnabled) {
                Log.e(tag, label);
            }
        }
    }

    public static void info(String tag, String text) {
        infoWhen(debugEnabled, tag, text);
    }

    public static void infoWhen(boolean condition, String tag, String value) {
        if (value != null) {
            if (condition || verboseEnabled) {
                Log.i(tag, value);
            }
        }
    }

    public static void printStack(Exception ex) {
        if (ex != null) {
            if (debugEnabled || verboseEnabled) {
                ex.printStackTrace();
            }
        }
    }

    public static synchronized void appendLog(String line) {
        // Created on first append and again after each clearLogBuffer.
        if (logBuffer == null) {
            logBuffer = new StringBuffer(StringDecoder.decode(""));
        }
        logBuffer.append(line);
    }

    public static synchronized void setVerbose(boolean verbose) {
        verboseEnabled = verbose;
    }
}
