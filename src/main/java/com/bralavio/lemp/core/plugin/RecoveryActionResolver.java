/*
 * Static helper that returns the RemoteAction a RecoverableSecurityException offers the user for
 * resolving the denied access.
 */
package com.bralavio.lemp.core.plugin;

import android.app.RecoverableSecurityException;
import android.app.RemoteAction;

public abstract class RecoveryActionResolver {

    public static RemoteAction getUserAction(RecoverableSecurityException e) {
        return e.getUserAction();
    }
}
