/*
 * Holds two fixed integer resource ids in mutable static fields.
 */
package com.velsavio.ldcc.wave;

public abstract class WaveStringIds {

    public static int titleStyleId = 2131951780;

    public static int bodyStyleId = 2131951781;
}
