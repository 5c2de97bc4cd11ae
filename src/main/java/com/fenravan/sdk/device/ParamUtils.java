/*
 * Wraps a key and value as a QueryParam, value first as its constructor expects, and appends it.
 */
package com.fenravan.sdk.device;

import java.util.ArrayList;

// Utility class for parameters
public abstract class ParamUtils {
    public static void addParam(String key, String value, ArrayList params) {
        QueryParam queryParam = new QueryParam(value, key);
        params.add(queryParam);
    }
}
