package com.fenravan.sdk.webbridge;

import com.mmc.man.data.AdData;

/**
 * Posts an error code to the listener on eventHandler. Callers start it only after checking that
 * eventHandler and adListener are non-null. When adData is null, an empty id is passed.
 */
public final class AdErrorReporter implements Runnable {
    public final AdWebController controller;
    public final Object sender;
    public final AdData adData;
    public final String code;
    public final String message;
    public final String error;

    public AdErrorReporter(AdWebController controller, Object sender, AdData adData, String code, String message, String error) {
        this.controller = controller;
        this.sender = sender;
        this.adData = adData;
        this.code = code;
        this.message = message;
        this.error = error;
    }

    @Override
    public final void run() {
        controller.eventHandler.post(() -> controller.adListener.onAdErrorCode(sender, adData != null ? adData.getId() : "", code, message, error));
    }
}
