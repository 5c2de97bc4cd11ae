package com.fenvano.lemp.malps;

import com.fenvano.lemp.malcs.R;

/**
 * Layout ids the app classes inflate (res/layout).
 */
public class LayoutResIds {
    public static int loadingLayout = R.layout.malps_loading;
    public static int progressLayout = R.layout.malps_progress;
    public static int imageProgressLayout = R.layout.malps_image_progress;
    public static int captureLayout = R.layout.malps_capture;
}
