/*
 * STAND-IN for com.velderia.cellfiegw.proxy.PayData of the vendor pay-gateway SDK (not in the
 * tree, not served by Maven Central). Only the terminal info com.velderia reads; the host app
 * sets it before the first message.
 */
package com.velderia.cellfiegw.proxy;

public final class PayData {
    public static final class Info {
        public static String termName = "";
        public static String termOS = "Android";
        public static String appVer = "";
    }
}
