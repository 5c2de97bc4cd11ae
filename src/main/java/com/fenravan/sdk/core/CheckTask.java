/*
 * Runnable that runs one visibility check on its ViewabilityTracker; ScrollListener posts it after
 * a delay.
 */
package com.fenravan.sdk.core;

public final class CheckTask implements Runnable {

    public final ViewabilityTracker target;

    public CheckTask(ViewabilityTracker target) {
        this.target = target;
    }

    @Override
    public final void run() {
        this.target.checkVisibility();
    }

}
