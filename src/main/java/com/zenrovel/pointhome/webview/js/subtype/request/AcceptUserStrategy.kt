package com.zenrovel.pointhome.webview.js.subtype.request

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.network.entity.SessionFunctions
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * request/acceptUser: after the user agreed on the page, signs in again so the session (and its
 * needAgreement) is the server's current one, and answers the new sign-in result.
 */
internal class AcceptUserStrategy(private val callback: (JSONObject) -> Unit) : SubTypeStrategy {
    override suspend fun execute(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = try {
                SessionFunctions.sdkRequestSignIn()
                "'{\"success\": true, \"result\": ${PointHomeSDK.sessionData.loginRaw}}'"
            } catch (e: PointHomeError) {
                "'{\"success\": false, \"result\": ${JSONObject().put("message", e.message)}}'"
            }
            callback(JSONObject().putResultAndCallback(response, jsonObject.toStringValue("callback")))
        }
    }
}
