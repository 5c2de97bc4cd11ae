/*
 * Turns an advertise request from the web page into one ad event on the event bus. execute reads
 * subType and hands the whole JSON object to a matching handler. The banner and native handlers
 * parse the nested "parameter" string into layout settings and fill in defaults for missing keys.
 * The interstitial and reward handlers pass that string on unparsed inside an ADEntity. Every
 * handler attaches the request's callback string to the event it sends.
 */
package com.zenrovel.pointhome.webview.js.subtype.open

import com.zenrovel.cashblock.unit.adcash.BannerAdSize
import com.zenrovel.pointhome.advertise.ADEntity
import com.zenrovel.pointhome.advertise.BannerADSetting
import com.zenrovel.pointhome.advertise.PopupADSetting
import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.IEventBusBehavior
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.toBooleanValue
import com.zenrovel.pointhome.core.utils.toIntValue
import com.zenrovel.pointhome.core.utils.toLongValue
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

/**
 * The bus is the only state, so one instance can serve any number of requests, and each call to
 * execute sends at most one event.
 */
internal class AdvertiseStrategy(
    private val realBus: IEventBusBehavior<Event>
) : SubTypeStrategy {

    /**
     * Uses getString and the JSONObject constructor, so a missing or malformed parameter throws
     * JSONException. Nothing here catches it, so it reaches the caller of execute.
     */
    private suspend fun handleBannerAd(jsonObject: JSONObject) {

        val strParameter = jsonObject.getString("parameter")
        val objParameter = JSONObject(strParameter)

        val placementId = objParameter.toStringValue("placementID")
        // Missing coordinates become -1 and missing sizes become 0. These values go into
        // BannerADSetting unchanged, so whatever they mean is decided where the setting is used.
        val xPosition = objParameter.toIntValue("xPosition", -1)
        val yPosition = objParameter.toIntValue("yPosition", -1)
        val width = objParameter.toIntValue("width", 0)
        val height = objParameter.toIntValue("height", 0)
        // The default is in #AARRGGBB form with zero alpha, so a banner without bgColor gets a
        // transparent background.
        val bgColor = objParameter.toStringValue("bgColor", "#00FFFFFF")

        val strCallback = jsonObject.toStringValue("callback")

        // The size is always DYNAMIC here, so the page controls the box only through width and
        // height.
        val bannerADSetting = BannerADSetting(
            placementID = placementId,
            adSize = BannerAdSize.DYNAMIC,
            positionX = xPosition,
            positionY = yPosition,
            width = width,
            height = height,
            bgColor = bgColor
        )
        realBus.invokeEvent(Event.Banner(bannerADSetting, strCallback))
    }

    /**
     * Unlike the banner handler, this reads parameter with toStringValue and never parses it, so
     * its content reaches ADEntity as is and is interpreted downstream.
     */
    private suspend fun handleInterstitialAd(jsonObject: JSONObject) {

        val strParameter = jsonObject.toStringValue("parameter")

        val strCallback = jsonObject.toStringValue("callback")

        LogTracer.d { "${AdvertiseStrategy::class.java.simpleName} :: handleInterstitialAd() : parameter=${strParameter}" }

        //ADEntity 생성
        val adEntity = ADEntity(BannerAdSize.DYNAMIC, strParameter)

        //Event 처리
        realBus.invokeEvent(Event.Interstitial(adEntity, strCallback))
    }

    /**
     * Builds a popup layout rather than a banner. Offsets come from the same xPosition and
     * yPosition keys, and by default the popup has a backdrop and a close button of size 16 with
     * margin 1, with a closeDelay of 0.
     */
    private suspend fun handleNativeAd(jsonObject: JSONObject) {
        val strParameter = jsonObject.getString("parameter")
        val objParameter = JSONObject(strParameter)

        val xPosition = objParameter.toIntValue("xPosition", -1)
        val yPosition = objParameter.toIntValue("yPosition", -1)
        val closeDelay = objParameter.toLongValue("closeDelay", 0L)
        val closeButtonSize = objParameter.toIntValue("closeButtonSize", 16)
        val closeMargin = objParameter.toIntValue("closeMargin", 1)

        val backdrop = objParameter.toBooleanValue("backdrop", true)
        val closeButton = objParameter.toBooleanValue("closeButton", true)
        val callback = jsonObject.toStringValue("callback")

        // dismissAfter is fixed at 0 and cannot be set from the page.
        val popupSetting = PopupADSetting(
            closeDelay = closeDelay,
            offsetX = xPosition,
            offsetY = yPosition,
            dismissAfter = 0,
            closeButtonSize = closeButtonSize,
            closeButtonMargin = closeMargin,
            backdrop = backdrop,
            closeButton = closeButton
        )
        realBus.invokeEvent(Event.Native(popupSetting, callback))
    }

    /**
     * Matches handleInterstitialAd except for the event type it sends.
     */
    private suspend fun handleRewardAd(jsonObject: JSONObject) {

        val strParameter = jsonObject.toStringValue("parameter")
        val strCallback = jsonObject.toStringValue("callback")

        LogTracer.d { "${AdvertiseStrategy::class.java.simpleName} :: handleRewardAd() : parameter=${strParameter}" }

        //ADEntity 생성
        val adEntity = ADEntity(BannerAdSize.DYNAMIC, strParameter)

        //Event 처리
        realBus.invokeEvent(Event.InterstitialReward(adEntity, strCallback))
    }

    /**
     * Dispatch uses an exact, case-sensitive match on subType. Any other value only logs the whole
     * request and sends no event.
     */
    override suspend fun execute(jsonObject: JSONObject) {
        val subType = jsonObject.toStringValue("subType")

        when (subType) {
            "banner" -> handleBannerAd(jsonObject)
            "native" -> handleNativeAd(jsonObject)
            "interstitial" -> handleInterstitialAd(jsonObject)
            "interstitialReward" -> handleRewardAd(jsonObject)
            else -> LogTracer.e { "${AdvertiseStrategy::class.java.simpleName} :: executeJavaScript() : ignore bad data in advertise : ${jsonObject}" }
        }
    }
}
