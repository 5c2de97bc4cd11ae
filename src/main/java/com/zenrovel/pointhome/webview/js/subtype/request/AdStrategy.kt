package com.zenrovel.pointhome.webview.js.subtype.request

import com.zenrovel.cashblock.unit.adcash.BannerAdSize
import com.zenrovel.pointhome.advertise.ADEntity
import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.IEventBusBehavior
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

/**
 * request/advertise: asks for a native ad of the "parameter" placement to be loaded.
 */
internal class AdStrategy(private val realBus: IEventBusBehavior<Event>) : SubTypeStrategy {
    override suspend fun execute(jsonObject: JSONObject) {
        val adEntity = ADEntity(BannerAdSize.DYNAMIC, jsonObject.toStringValue("parameter"))
        realBus.invokeEvent(Event.LoadNative(adEntity, jsonObject.toStringValue("callback")))
    }
}
