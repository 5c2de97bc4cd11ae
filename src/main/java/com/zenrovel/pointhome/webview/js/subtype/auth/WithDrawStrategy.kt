package com.zenrovel.pointhome.webview.js.subtype.auth

import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.network.entity.SessionFunctions
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * auth/withdraw: the page's encrypted "parameter" goes to the server as it is, like sign-in.
 */
internal class WithDrawStrategy(
    private val callback: (JSONObject) -> Unit,
) : SubTypeStrategy {
    override suspend fun execute(jsonObject: JSONObject) {
        CoroutineScope(Dispatchers.IO).launch {
            val response = SessionFunctions.webRequestOnDraw(jsonObject.toStringValue("parameter"))
            callback(JSONObject().putResultAndCallback(response, jsonObject.toStringValue("callback")))
        }
    }
}
