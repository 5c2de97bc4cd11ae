package com.fenvano.lemp.malps;

import com.fenvano.lemp.malcs.R;

/**
 * Dialog themes (res/values/malps.xml).
 */
public class StyleResIds {
    public static int progressDialogTheme = R.style.MalpsProgressDialogTheme;
    public static int progressDialogStyle = R.style.MalpsProgressDialogStyle;
}
