package com.fenravan.sdk.core;

/**
 * Ids shared by every ad of the process: the sid last sent by the ad server and the advertising
 * id.
 */
public final class AdIdentity {
    public static String alternativeAsidTail = "";
    public static String publisherId = "";
}
