/*
 * Started on a new thread by AdSessionHolder.onPermissionSetting. Its only work is to post a
 * PermissionCallbackRunnable to the controller's eventHandler, and that runnable reads these three
 * fields.
 */
package com.fenravan.sdk.webbridge;

import com.mmc.man.data.AdData;

public final class PermissionRequestTask implements Runnable {
    public final AdWebController controller;
    public final AdData adData;
    public final Object target;

    public PermissionRequestTask(AdWebController controller, AdData adData, Object target) {
        this.controller = controller;
        this.adData = adData;
        this.target = target;
    }

    @Override
    public final void run() {
        controller.eventHandler.post(new PermissionCallbackRunnable(this));
    }
}
