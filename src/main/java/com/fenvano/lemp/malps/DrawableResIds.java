package com.fenvano.lemp.malps;

import com.fenvano.lemp.malcs.R;

/**
 * Notification icons (res/drawable): small icon and large icon.
 */
public class DrawableResIds {
    public static int splashDrawable = R.drawable.app_icon;
    public static int iconDrawable = R.drawable.app_icon;
}
