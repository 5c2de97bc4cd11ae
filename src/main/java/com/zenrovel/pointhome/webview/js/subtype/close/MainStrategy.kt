/*
 * Forwards the whole JSON request, unparsed and with no try/catch, to the injected bus as a Main
 * event, leaving all field handling to the event's receivers.
 */
package com.zenrovel.pointhome.webview.js.subtype.close

import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.IEventBusBehavior
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

internal class MainStrategy(private val realBus: IEventBusBehavior<Event>) : SubTypeStrategy {
    override suspend fun execute(jsonObject: JSONObject) {
        this@MainStrategy.realBus.invokeEvent(Event.Main(jsonObject))
    }
}
