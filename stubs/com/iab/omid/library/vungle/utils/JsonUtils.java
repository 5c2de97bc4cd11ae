/*
 * STAND-IN for an internal class of another OM SDK partner build (com.iab.omid.library.vungle),
 * which no served artifact has under these names. Only the members the tree's
 * com/iab/omid/library/vungle/walking/async and weakreference files call.
 */
package com.iab.omid.library.vungle.utils;

import org.json.JSONObject;

public final class JsonUtils {
    /** Equal when both are null or both serialize to the same text. */
    public static boolean isEqual(JSONObject a, JSONObject b) {
        if (a == null || b == null) return a == b;
        return a.toString().equals(b.toString());
    }
}
