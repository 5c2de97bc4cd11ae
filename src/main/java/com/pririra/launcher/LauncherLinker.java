/*
 * Thin facade over the shared LauncherPririRa singleton. It keeps no state, and every method
 * forwards to LauncherPririRa.getInstance(). All constructors chain into the three-argument one,
 * which calls init with only the context and listener; the activity is not passed on. Each new
 * LauncherLinker therefore runs init again on the same singleton.
 */
package com.pririra.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pririra.util.MarkerInterface;

public class LauncherLinker {

    /**
     * Chains with a null listener and, through the next constructor, a null activity.
     */
    public LauncherLinker(Context context) {
        this(context, null);
    }

    public LauncherLinker(Context context, LauncherListener listener) {
        this(context, null, listener);
    }

    public LauncherLinker(Context context, Activity activity, LauncherListener listener) {
        LauncherPririRa.getInstance().init(context, listener);
    }

    /**
     * The arguments are passed on in reverse order (bsHost first, then launcherID), so callers of
     * this method must give launcherID first.
     */
    public void initPririraSDK(String launcherID, String bsHost) {
        LauncherPririRa.getInstance().initPririRaSDK(bsHost, launcherID);
    }

    public void runPririraService(final Intent intent) {
        LauncherPririRa.getInstance().runPririRaService(intent);
    }

    /**
     * Returns the boolean that startService gives back, unchanged.
     */
    public boolean runService(final Intent intent) {
        return LauncherPririRa.getInstance().startService(intent);
    }

    public void requestDeleteUser() {
        LauncherPririRa.getInstance().requestDeleteUser();
    }

    /**
     * Overload that forwards a terms-check string; the no-argument version above sends none.
     */
    public void requestDeleteUser(String termsCheck) {
        LauncherPririRa.getInstance().requestDeleteUser(termsCheck);
    }

    public boolean isCloudMessageForFCC(Intent intent) {
        return LauncherPririRa.getInstance().isCloudMessageForPririRaService(intent);
    }

    public void setPririRaBoinenServer(String bsHost) {
        LauncherPririRa.getInstance().setPririRaBoinenServer(bsHost);
    }

    public void setDebugListener(final MarkerInterface listener) {
        LauncherPririRa.getInstance().setDebugListener(listener);
    }

    public void setProductionCapture(boolean isCapture) {
        LauncherPririRa.getInstance().setProductionCapture(isCapture);
    }

    public void setServiceListener(final LauncherServiceListener serviceListener) {
        LauncherPririRa.getInstance().setServiceListener(serviceListener);
    }

    public void setServiceAgreement(String customerName, String launcherID, boolean agree) {
        LauncherPririRa.getInstance().setServiceAgreement(customerName, launcherID, agree);
    }

}
