/*
 * Runs on the controller's eventHandler after PermissionRequestTask posts it. It tells the app's
 * adListener about a permission request, passing the ad id, or an empty string when adData is
 * null.
 */
package com.fenravan.sdk.webbridge;

public final class PermissionCallbackRunnable implements Runnable {
    public final PermissionRequestTask task;

    public PermissionCallbackRunnable(PermissionRequestTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        PermissionRequestTask requestTask = task;
        if (requestTask.adData != null) {
            requestTask.controller.adListener.onPermissionSetting(
                    requestTask.target, requestTask.adData.getId());
        } else {
            requestTask.controller.adListener.onPermissionSetting(requestTask.target, "");
        }
    }
}
