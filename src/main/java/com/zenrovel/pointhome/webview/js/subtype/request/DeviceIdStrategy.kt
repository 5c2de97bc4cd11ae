/*
 * Answers a web page's request for the device ID by pairing the SDK's androidID with the page's
 * callback name. The built JSON object goes to the constructor's callback.
 */
package com.zenrovel.pointhome.webview.js.subtype.request

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

internal class DeviceIdStrategy(private val callback: (JSONObject) -> Unit) : SubTypeStrategy {

    private fun handleDeviceId(
        jsonObject: JSONObject,
        callback: (JSONObject) -> Unit
    ) {
        // getString throws a JSONException when the request has no callback field, so nothing is
        // sent back.
        val callbackParam = jsonObject.getString("callback")
        val result = JSONObject()
        val resultText = "'{\"deviceid\": \"${PointHomeSDK.androidID}\"}'"
        callback.invoke(result.putResultAndCallback(resultText, callbackParam))
    }

    override suspend fun execute(jsonObject: JSONObject) {
        handleDeviceId(jsonObject, callback)
    }
}
