/*
 * Holds one fixed layout resource id in a mutable static field.
 */
package com.velsavio.ldcc.wave;

public abstract class WaveLayoutIds {

    public static int iconId = 2131558500;

}
