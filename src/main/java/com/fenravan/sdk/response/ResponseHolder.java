package com.fenravan.sdk.response;

/**
 * The body read by NetworkRequest.
 */
public final class ResponseHolder {
    public String content;
}
