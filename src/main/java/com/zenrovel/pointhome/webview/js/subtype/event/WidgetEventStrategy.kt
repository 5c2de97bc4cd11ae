/*
 * Reads the parameter field and, after a debug log, posts it as a Widget event on the injected bus
 * instead of calling PointHomeSDK.
 */
package com.zenrovel.pointhome.webview.js.subtype.event

import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.IEventBusBehavior
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

internal class WidgetEventStrategy(private val realBus: IEventBusBehavior<Event>) : SubTypeStrategy {

    override suspend fun execute(jsonObject: JSONObject) {
        // Passes a second argument, an empty string, to toStringValue, which the iframe and system
        // strategies omit.
        val params = jsonObject.toStringValue("parameter", "")

        LogTracer.d { "WidgetEventStrategy Call. params : $params" }
        this@WidgetEventStrategy.realBus.invokeEvent(Event.Widget(params))
    }

}
