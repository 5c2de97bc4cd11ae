package com.zenrovel.pointhome

import android.app.Activity
import android.content.Context
import com.zenrovel.pointhome.core.eventbus.EventBusModule
import com.zenrovel.pointhome.core.eventbus.JsEvent
import com.zenrovel.pointhome.core.network.BuildType
import com.zenrovel.pointhome.core.network.Settings
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.deviceAndroidID
import com.zenrovel.pointhome.core.utils.metaDataValue
import com.zenrovel.pointhome.repository.PointHomeServiceData
import com.zenrovel.pointhome.repository.PointHomeSessionData
import org.json.JSONObject

/**
 * SDK 전역 상태. PointHomeService 의 builder 가 initialize() 로 채운 뒤에 나머지 부분이 읽는다.
 */
object PointHomeSDK {

    /**
     * Who opened the PointHome page; the page's initialize answer reports cashButtonOpen for BUTTON.
     */
    enum class CallResource {
        NONE,
        BUTTON
    }

    lateinit var appContext: Context
    internal val serviceData = PointHomeServiceData()
    internal val sessionData = PointHomeSessionData()
    var logTraceValue: Boolean = false
    var androidID: String = ""
    var setDevelopMode: Boolean = false
    var needExternalToken: Boolean = false
    var caller: CallResource = CallResource.NONE

    /**
     * appContext comes first: PrefRepository and LogTracer read it. The app id and secret come from
     * the host's manifest meta-data, next to the environment that Settings reads.
     */
    internal fun initialize(activity: Activity) {
        appContext = activity.applicationContext
        androidID = appContext.deviceAndroidID()
        Settings.retrieveProperties(activity.application)
        serviceData.appID = appContext.metaDataValue(BuildType.CONFIG_APP_ID.value) ?: ""
        serviceData.appSecret = appContext.metaDataValue(BuildType.CONFIG_APP_SECRET.value) ?: ""
    }

    /**
     * event/system from the page: only logged, the host app registers no handler.
     */
    fun webRequestSystemEvent(param: String) {
        LogTracer.i { "PointHomeSDK -> webRequestSystemEvent -> $param" }
    }

    /**
     * event/custom from an iframe of the page: handed to the JS event bus, whose collector (the
     * slider) sends it back to the page's NativeInterface.Event.
     */
    suspend fun webRequestIframeEvent(param: String) {
        EventBusModule.jsEventBusBehavior().invokeEvent(JsEvent.SendIframeEvent(JSONObject(param)))
    }
}
