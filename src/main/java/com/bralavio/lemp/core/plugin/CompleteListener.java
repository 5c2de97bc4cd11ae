/*
 * Single-method callback carrying a result type, callback name and JSON payload.
 */
package com.bralavio.lemp.core.plugin;

import org.json.JSONObject;

public interface CompleteListener {
    void resultCallback(String type, String callback, JSONObject params);
}
