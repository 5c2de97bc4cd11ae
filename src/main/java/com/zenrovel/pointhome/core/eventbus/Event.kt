/*
 * Defines the closed set of events carried by IEventBusBehavior<Event>. Because the class is
 * sealed, a when over Event can be exhaustive, so adding a subclass forces every such when to
 * handle it.
 */
package com.zenrovel.pointhome.core.eventbus

import androidx.annotation.Keep
import com.zenrovel.pointhome.advertise.ADEntity
import com.zenrovel.pointhome.advertise.BannerADSetting
import com.zenrovel.pointhome.advertise.PopupADSetting
import org.json.JSONObject

@Keep
sealed class Event {
    object Expire : Event()
    data class Main(val data: JSONObject) : Event()
    data class Widget(val eventData: String) : Event()


    data class Interstitial(val adEntity: ADEntity, val callback: String) : Event()
    data class InterstitialReward(val adEntity: ADEntity, val callback: String) : Event()

    data class LoadNative(val adEntity: ADEntity, val callback: String) : Event()
    data class Native(val adPosition: PopupADSetting, val callback: String) : Event()
    /**
     * Close events carry only the callback string, with no ad setting or entity.
     */
    data class NativeClose(val callback: String) : Event()

    data class Banner(val adSetting: BannerADSetting, val callback: String) : Event()
    data class BannerClose(val callback: String) : Event()
}
