package com.fenravan.sdk.webbridge;

import android.webkit.WebChromeClient;

/**
 * Chrome client of the ad WebView; the platform's default handling.
 */
public final class AdChromeClient extends WebChromeClient {
}
