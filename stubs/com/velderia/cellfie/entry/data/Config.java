/*
 * STAND-IN for com.velderia.cellfie.entry.data.Config of the vendor DUKPT client SDK (not in the
 * tree, not served by Maven Central): the log switch com.elbevo.damodukpt reads.
 */
package com.velderia.cellfie.entry.data;

public final class Config {
    public static boolean bOUTPUT_LOG = false;
}
