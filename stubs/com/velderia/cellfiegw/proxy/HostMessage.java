/*
 * STAND-IN for com.velderia.cellfiegw.proxy.HostMessage of the vendor pay-gateway SDK (not in the
 * tree, not served by Maven Central). Only the result codes com.velderia calls; the gateway's
 * JSON answer carries a code by its name (e.g. "outResultCode":"C199").
 */
package com.velderia.cellfiegw.proxy;

public enum HostMessage {
    /** The message could not be sent or its answer not read. */
    C199,
    /** The request failed on the way (no answer). */
    C405
}
