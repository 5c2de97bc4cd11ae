/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.bralavio.lemp.core.view.webview;

public abstract class AbstractWebViewBase {}
