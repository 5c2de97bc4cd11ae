/*
 * Writes an exception's stack trace to the error log through the inherited Logger. One method
 * formats the trace with Android's helper; the other prints it into an in-memory stream and logs
 * that text.
 */
package com.fenvano.lemp.util;

import android.util.Log;

import com.bralavio.lemp.core.util.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * exception error logger
 */

public abstract class ExceptionLogger extends Logger {
    public static void logException(String logTag, Throwable t) {
        Logger.e(logTag, Log.getStackTraceString(t));
    }

    public static void e(String logTag, Exception e) {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(arrayOutputStream);
        e.printStackTrace(printStream);

        Logger.e(logTag, arrayOutputStream.toString());
        // The streams are closed only after the text is logged. A close failure is reported
        // straight to Android's Log.
        try {
            printStream.close();
            arrayOutputStream.close();
        } catch (IOException ee) {
            Log.e(ExceptionLogger.class.getSimpleName(), "error: " + ee.getMessage());
        }
    }
}
