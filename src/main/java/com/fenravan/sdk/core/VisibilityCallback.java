package com.fenravan.sdk.core;

/**
 * Receives what ViewabilityTracker and ViewVisibilityChecker see of the ad view.
 */
public interface VisibilityCallback {
    void visible(int percent);

    void hide();

    void impression();

    void percent(int percent);
}
