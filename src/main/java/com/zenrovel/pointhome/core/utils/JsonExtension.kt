package com.zenrovel.pointhome.core.utils

import org.json.JSONObject

internal fun JSONObject.toStringValue(key: String, default: String = ""): String = optString(key, default)

internal fun JSONObject.toBooleanValue(key: String, default: Boolean = false): Boolean = optBoolean(key, default)

internal fun JSONObject.toIntValue(key: String, default: Int = 0): Int = optInt(key, default)

internal fun JSONObject.toLongValue(key: String, default: Long = 0L): Long = optLong(key, default)

/**
 * The answer JsBridgeInterface.sendCallbackMessage sends: "result" is script text (usually a
 * single-quoted JSON string), "callback" the page function's name.
 */
@JvmName("putResponseAndCallback")
internal fun JSONObject.putResultAndCallback(response: String, callback: String): JSONObject =
    put("result", response).put("callback", callback)

internal fun putResultAndCallback(result: JSONObject, resultPropertiesJson: String, callback: String): JSONObject =
    result.putResultAndCallback(resultPropertiesJson, callback)
