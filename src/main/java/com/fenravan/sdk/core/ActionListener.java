/*
 * Empty marker interface; MraidBridge stores one and casts it to AdSessionListener before using
 * it.
 */
package com.fenravan.sdk.core;

public interface ActionListener {
}
