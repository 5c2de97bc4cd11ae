/*
 * Holds a WebView weakly, so this reference alone does not keep it from garbage collection.
 */
package com.iab.omid.library.vungle.weakreference;

import android.webkit.WebView;

import java.lang.ref.WeakReference;

public class ViewReference extends WeakReference<WebView> {
    public ViewReference(WebView referred) {
        super(referred);
    }
}
