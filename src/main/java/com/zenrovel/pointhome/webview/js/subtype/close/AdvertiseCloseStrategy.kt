/*
 * Turns a web close request for an ad into an event on the injected bus: execute reads subType,
 * and "native" or "banner" each post their own close event carrying the request's callback string.
 * Other subtypes are only logged.
 */
package com.zenrovel.pointhome.webview.js.subtype.close

import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.IEventBusBehavior
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

internal class AdvertiseCloseStrategy(private val realBus: IEventBusBehavior<Event>) : SubTypeStrategy {

    private suspend fun closeBanner(jsonObject: JSONObject) {
        // getString throws JSONException when callback is absent; execute catches it, logs the
        // message and posts nothing.
        val callback = jsonObject.getString("callback")
        this.realBus.invokeEvent(Event.BannerClose(callback))
    }

    private suspend fun closeNative(jsonObject: JSONObject) {
        val callback = jsonObject.getString("callback")
        this.realBus.invokeEvent(Event.NativeClose(callback))
    }

    override suspend fun execute(jsonObject: JSONObject) {
        // Wraps the field reads and posting so that a bad payload is logged rather than thrown to
        // the caller.
        try {
            val subType = jsonObject.toStringValue("subType")
            when (subType) {
                "native" -> closeNative(jsonObject)
                "banner" -> closeBanner(jsonObject)
                else -> LogTracer.e { "AdvertiseStrategy:: Unknown subType : $jsonObject" }
            }
        } catch (e: Exception) {
            LogTracer.e { "${e.message}" }
        }
    }
}
