/*
 * Routes each message from the web page to a handler, chosen first by the message type and then by
 * its "subject" field. One lookup map per type pairs subject names with strategy objects. The
 * strategies are all built once, when this object is constructed, and reused for every message.
 * Those that answer the page share one callback, which hands their JSON result to the bridge's
 * sendCallbackMessage. Others receive the client event bus instead.
 */
package com.zenrovel.pointhome.webview.js

import android.util.Log
import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.IEventBusBehavior
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import com.zenrovel.pointhome.webview.js.subtype.auth.SignInStrategy
import com.zenrovel.pointhome.webview.js.subtype.auth.SignUpStrategy
import com.zenrovel.pointhome.webview.js.subtype.auth.TokenStrategy
import com.zenrovel.pointhome.webview.js.subtype.auth.WithDrawStrategy
import com.zenrovel.pointhome.webview.js.subtype.close.AdvertiseCloseStrategy
import com.zenrovel.pointhome.webview.js.subtype.close.MainStrategy
import com.zenrovel.pointhome.webview.js.subtype.event.IframeEventStrategy
import com.zenrovel.pointhome.webview.js.subtype.event.SystemEventStrategy
import com.zenrovel.pointhome.webview.js.subtype.event.WidgetEventStrategy
import com.zenrovel.pointhome.webview.js.subtype.open.AdvertiseStrategy
import com.zenrovel.pointhome.webview.js.subtype.open.BrowserStrategy
import com.zenrovel.pointhome.webview.js.subtype.open.SettingStrategy
import com.zenrovel.pointhome.webview.js.subtype.request.AcceptUserStrategy
import com.zenrovel.pointhome.webview.js.subtype.request.AdStrategy
import com.zenrovel.pointhome.webview.js.subtype.request.AdidStrategy
import com.zenrovel.pointhome.webview.js.subtype.request.CashStately
import com.zenrovel.pointhome.webview.js.subtype.request.DeviceIdStrategy
import com.zenrovel.pointhome.webview.js.subtype.request.StorageStrategy
import org.json.JSONObject

/**
 * @description: This class manages different types of strategies for handling JSON objects based on their types and subtypes.
 */
internal class TypeStrategies(
    private val jsBridge: JsBridgeInterface,
    clientEventBus: IEventBusBehavior<Event>,
) {

    /**
     * Shared by every strategy that replies to the page, so all replies leave through the same
     * bridge call.
     */
    private val callback: (JSONObject) -> Unit = { jsBridge.sendCallbackMessage(callbackJson = it) }
    /**
     * Keys are subject names. The same subject can map to different handlers in different maps:
     * "advertise" means AdvertiseStrategy for "open", AdvertiseCloseStrategy for "close" and
     * AdStrategy for "request".
     */
    private val openStrategies: Map<String, SubTypeStrategy> = mapOf(
        "advertise" to AdvertiseStrategy(clientEventBus),
        "browser" to BrowserStrategy(callback),
        "setting" to SettingStrategy(),
    )
    private val authStrategies: Map<String, SubTypeStrategy> = mapOf(
        "token" to TokenStrategy(callback, clientEventBus),
        "signin" to SignInStrategy(callback),
        "signup" to SignUpStrategy(callback),
        "withdraw" to WithDrawStrategy(callback),
    )
    private val closeStrategies: Map<String, SubTypeStrategy> = mapOf(
        "main" to MainStrategy(clientEventBus),
        "advertise" to AdvertiseCloseStrategy(clientEventBus),
    )
    private val eventStrategies: Map<String, SubTypeStrategy> = mapOf(
        "system" to SystemEventStrategy(),
        "custom" to IframeEventStrategy(),
        "widget" to WidgetEventStrategy(clientEventBus),
    )
    /**
     * Lookup is an exact, case-sensitive match. A subject of "deviceid" finds no entry here and is
     * logged as unknown, while "deviceID" reaches DeviceIdStrategy.
     */
    private val requestStrategies: Map<String, SubTypeStrategy> = mapOf(
        "adid" to AdidStrategy(callback),
        "deviceID" to DeviceIdStrategy(callback),
        "advertise" to AdStrategy(clientEventBus),
        "exchange" to CashStately(callback),
        "storage" to StorageStrategy(callback),
        "acceptUser" to AcceptUserStrategy(callback),
    )

    /**
     * Example: a type of "request" with subject "adid" runs AdidStrategy.execute on the whole
     * message. A known type with an unlisted subject gets null from the map, so the elvis branch
     * logs the subject. An unlisted type goes to the else branch.
     */
    suspend fun findType(type: String, jsonObject: JSONObject) {
        try {
            // Read once, before branching, so it is read even when the type turns out to be
            // unknown.
            val subject = jsonObject.toStringValue(key = "subject")
            when (type) {
                "open" -> openStrategies[subject]?.execute(jsonObject) ?: Log.e("error", "Unknown Subject: $subject")
                "auth" -> authStrategies[subject]?.execute(jsonObject) ?: Log.e("error", "Unknown Subject: $subject")
                "close" -> closeStrategies[subject]?.execute(jsonObject) ?: Log.e("error", "Unknown Subject: $subject")
                "event" -> eventStrategies[subject]?.execute(jsonObject) ?: Log.e("error", "Unknown Subject: $subject")
                "request" -> requestStrategies[subject]?.execute(jsonObject) ?: Log.e("error", "Unknown Subject: $subject")
                else -> LogTracer.e { "Unknown Type: $type" }
            }
        } catch (exception: Exception) {
            // Catches only what is thrown while this call runs. Work that a strategy launches in
            // its own coroutine, as the sign-in and sign-up strategies do, finishes outside this
            // try.
            LogTracer.e { "findType error: ${exception.message}" }
        }
    }
}
