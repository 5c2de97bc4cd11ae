/*
 * Serves a web page's storage requests. execute picks a handler by the subType field. Each handler
 * reads the key and callback name, works on PrefRepository's web store, and passes a single-quoted
 * JSON result to the constructor's callback. get returns the stored text as raw JSON, getString
 * returns it as a quoted string, set parses the key and value from a JSON parameter, and delete
 * clears one key.
 */
package com.zenrovel.pointhome.webview.js.subtype.request

import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.repository.PrefRepository
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

internal class StorageStrategy(private val callback: (JSONObject) -> Unit) : SubTypeStrategy {

    private fun handleDeleteData(
        jsonObject: JSONObject,
        callback: (JSONObject) -> Unit
    ) {
        val callbackParam = jsonObject.toStringValue("callback")
        val key = jsonObject.toStringValue("parameter")
        LogTracer.i(message = { "handleDeleteDataValue key : $key" })
        PrefRepository.Web.clear(key)
        val result = JSONObject()
        // Success is always reported as true, because the clear call's outcome is never checked.
        val resultText = "'{\"success\": true}'"
        callback.invoke(result.putResultAndCallback(resultText, callbackParam))
    }

    private fun handleGetData(
        jsonObject: JSONObject,
        callback: (JSONObject) -> Unit
    ) {
        val key = jsonObject.toStringValue("parameter")
        val callbackParam = jsonObject.toStringValue("callback")
        var value: String? = PrefRepository.Web.loadWebStorage(key)
        LogTracer.i(message = { "handleGetData key : $key, value: $value" })
        // an empty stored value is reported as a JSON null
        if (value != null && value.isEmpty()) value = null
        val result = JSONObject()
        // The value is inserted unquoted, so the stored text must already be JSON: a stored
        // {"a":1} gives {"value": {"a":1}}, and null gives {"value": null}. Backslashes are
        // doubled before single quotes are escaped, so the backslash added in front of a quote is
        // not doubled again.
        val resultText = "'" + "{\"value\": $value}".replace("\\", "\\\\").replace("'", "\\'") + "'"
        callback.invoke(result.putResultAndCallback(resultText, callbackParam))
    }

    private fun handleGetStringData(
        jsonObject: JSONObject,
        callback: (JSONObject) -> Unit
    ) {
        val key = jsonObject.toStringValue("parameter")
        val callbackParam = jsonObject.toStringValue("callback")
        val value = PrefRepository.Web.loadWebStorage(key)
        LogTracer.i(message = { "handleGetStringData key : $key, value: $value" })
        val result = JSONObject()
        // Every value passes through quote, so null becomes the string "null". A stored a"b
        // becomes "a\"b", and after the escaping below, the sent text holds a\\"b.
        val resultJson = "{\"value\": ${JSONObject.quote("$value")}}"
        val resultText = "'" + resultJson.replace("\\", "\\\\").replace("'", "\\'") + "'"
        callback.invoke(result.putResultAndCallback(resultText, callbackParam))
    }

    private fun handleSetData(
        jsonObject: JSONObject,
        callback: (JSONObject) -> Unit
    ) {
        val callbackParam = jsonObject.toStringValue("callback")
        val parameter = jsonObject.toStringValue("parameter")
        // The parameter must be JSON object text with key and value fields, such as
        // {"key":"k","value":"v"}, and JSONObject throws on malformed text.
        val obj = JSONObject(parameter)
        val key = obj.toStringValue("key")
        val value = obj.toStringValue("value")
        // Only saving and replying sit inside the try, so a failure there is logged and reported
        // as success false.
        try {
            LogTracer.i(message = { "handleSetDataValue key : $key, value: $value" })
            PrefRepository.Web.saveWebStorage(key, value)
            val result = JSONObject()
            val resultText = "'{\"success\": true}'"
            callback.invoke(result.putResultAndCallback(resultText, callbackParam))
        } catch (e: Exception) {
            LogTracer.e(message = { "handleSetData Error ${e.message}" })
            val result = JSONObject()
            val resultText = "'{\"success\": false}'"
            callback.invoke(result.putResultAndCallback(resultText, callbackParam))
        }
    }

    override suspend fun execute(jsonObject: JSONObject) {
        when (jsonObject.toStringValue("subType"))
        {
            "delete" -> handleDeleteData(jsonObject, callback)
            "get" -> handleGetData(jsonObject, callback)
            "set" -> handleSetData(jsonObject, callback)
            "getString" -> handleGetStringData(jsonObject, callback)
            else -> LogTracer.e(message = { "StorageStrategy:: Undefined SubType ${jsonObject.toStringValue("subType")}" })
        }
    }

}
