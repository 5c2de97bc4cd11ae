/*
 * Holds four view ids, taken from the generated R class, in mutable static fields.
 */
package com.velsavio.ldcc.wave;

public abstract class WaveViewIds {

    public static int layoutId =  R.id.layout;

    public static int buttonId = R.id.btn_confirm;

    public static int textId = R.id.wave_tv_title;

    public static int imageId = R.id.iv_wave;
}
