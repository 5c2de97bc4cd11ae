/*
 * JS bus events, each wrapping one JSONObject; sealed, so a when can be exhaustive.
 */
package com.zenrovel.pointhome.core.eventbus

import org.json.JSONObject

sealed class JsEvent {
    data class CashExchangeEvent(
        val result: JSONObject,
    ) : JsEvent()

    data class SendIframeEvent(
        val message: JSONObject,
    ) : JsEvent()
}
