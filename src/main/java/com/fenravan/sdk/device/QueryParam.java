package com.fenravan.sdk.device;

// Class to represent query parameters
public final class QueryParam {
    public final String key;
    public final Object value;

    /**
     * value comes first and key second. Swapping them at a call site silently produces wrong query
     * pairs.
     */
    public QueryParam(Object value, String key) {
        this.key = key;
        this.value = value;
    }
}
