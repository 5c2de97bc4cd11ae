package com.zenrovel.pointhome.webview.js.subtype.request

import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.network.entity.ButtonFunctions
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * request/exchange: after an exchange on the page, reads the account's cash again and answers it.
 */
internal class CashStately(private val callback: (JSONObject) -> Unit) : SubTypeStrategy {
    override suspend fun execute(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                val coin = ButtonFunctions.getCoin()
                "'{\"success\": true, \"result\": ${coin.responseValue}}'"
            } catch (e: PointHomeError) {
                "'{\"success\": false, \"result\": ${JSONObject().put("message", e.message)}}'"
            }
            callback(JSONObject().putResultAndCallback(response, jsonObject.toStringValue("callback")))
        }
    }
}
