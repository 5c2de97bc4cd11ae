/*
 * STAND-IN for com.mmc.man.view.AdManView, the ad SDK front's host view (com.mmc.* is not in the
 * tree nor served by Maven Central). A RelativeLayout (the ad WebView's layout params are
 * RelativeLayout ones) with the four calls AdWebController makes; it keeps which checks are on
 * and with which mode, and runs no tracking of its own.
 */
package com.mmc.man.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdManView extends RelativeLayout {
    public boolean viewabilityChecking;
    public int viewabilityMode;
    public boolean viewabilitySupported;
    public boolean mraidScrollChecking;
    public boolean mraidSupported;

    public AdManView(Context context) {
        super(context);
    }

    public void checkViewability(int mode, boolean supported) {
        viewabilityChecking = true;
        viewabilityMode = mode;
        viewabilitySupported = supported;
    }

    public void destroyViewability() {
        viewabilityChecking = false;
    }

    public void checkMraidScroll(boolean supported) {
        mraidScrollChecking = true;
        mraidSupported = supported;
    }

    public void destroyMraidScroll() {
        mraidScrollChecking = false;
    }
}
