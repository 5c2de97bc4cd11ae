/*
 * Answers a web page's request for the advertising ID. It reads the page's callback name, fetches
 * the ID through a suspending call, and hands the constructor's callback a JSON object built from
 * both.
 */
package com.zenrovel.pointhome.webview.js.subtype.request

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.GetAdvertisingIdTask
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

internal class AdidStrategy(private val callback: (JSONObject) -> Unit) : SubTypeStrategy {
    private suspend fun handleAdid(jsonObject: JSONObject, callback: (JSONObject) -> Unit) {
        val callbackParam = jsonObject.getString("callback")
        val adid = GetAdvertisingIdTask.getAdvertisingId(PointHomeSDK.appContext)
        val result = JSONObject()
        // The JSON text is wrapped in single quotes, and the ID is inserted as is, without
        // escaping.
        val resultText = "'{\"adid\": \"${adid}\"}'"
        callback.invoke(result.putResultAndCallback(resultText, callbackParam))
    }

    override suspend fun execute(jsonObject: JSONObject) {
        handleAdid(jsonObject, callback)
    }
}
