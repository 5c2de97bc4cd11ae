package com.zenrovel.pointhome.webview.js.subtype.auth

import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.IEventBusBehavior
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.repository.PrefRepository
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

/**
 * auth/token: "request" answers the stored login token, "expire" tells the slider the session
 * ended (Event.Expire).
 */
internal class TokenStrategy(
    private val callback: (JSONObject) -> Unit,
    private val realBus: IEventBusBehavior<Event>
) : SubTypeStrategy {
    override suspend fun execute(jsonObject: JSONObject) {
        when (jsonObject.toStringValue("subType")) {
            "request" -> callback(
                JSONObject().putResultAndCallback(
                    "'{\"token\": ${JSONObject.quote(PrefRepository.Account.loginToken)}}'",
                    jsonObject.toStringValue("callback")
                )
            )
            "expire" -> realBus.invokeEvent(Event.Expire)
            else -> LogTracer.e { "TokenStrategy:: Unknown subType : $jsonObject" }
        }
    }
}
