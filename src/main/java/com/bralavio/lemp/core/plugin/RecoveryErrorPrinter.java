/*
 * Static helper that prints a RecoverableSecurityException's stack trace to standard error.
 */
package com.bralavio.lemp.core.plugin;

import android.app.RecoverableSecurityException;

public abstract class RecoveryErrorPrinter {

    public static void printSecurityException(RecoverableSecurityException e) {
        e.printStackTrace();
    }
}
