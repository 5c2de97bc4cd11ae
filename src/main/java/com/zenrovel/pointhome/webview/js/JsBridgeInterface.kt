/*
 * Connects a WebView page to the SDK in both directions. Page scripts call postMessage with a JSON
 * string that carries a "type". The bridge parses it in its own coroutine scope on the main
 * thread, answers "initialize" itself and passes every other type to TypeStrategies, which holds
 * this bridge and the client event bus. Replies go back by evaluating script in the WebView,
 * either through a named window callback or a window.NativeInterface function. onDestroy cancels
 * the scope's job and drops the WebView, so every later send does nothing.
 */
package com.zenrovel.pointhome.webview.js

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.EventBusModule
import com.zenrovel.pointhome.core.eventbus.IEventBusBehavior
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

@SuppressLint("AddJavascriptInterface")
internal class JsBridgeInterface(
    private var webView: WebView?
) : CoroutineScope {

    /**
     * TypeStrategies is given the bus held at construction, so assigning a new bus here later does
     * not change the one it already has.
     */
    internal var clientEventBus: IEventBusBehavior<Event> = EventBusModule.provideEventBusBehavior()
    private val typeStrategies = TypeStrategies(this, clientEventBus)

    private val job: Job = Job()
    /**
     * Coroutines from this scope run on the Android main thread, where WebView methods such as url
     * and evaluateJavascript must be called.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    private val NAME = "NEWJsBridgeHandler"

    internal fun onDestroy() {
        job.cancel()
        webView = null
    }

    internal fun onPause() {

    }

    internal fun onResumed() {

    }

    @JavascriptInterface
    fun postMessage(message: String) {
        // Android calls JavascriptInterface methods on a background thread, so the work is moved
        // onto the main-thread scope before the WebView is touched.
        launch {
            LogTracer.d { "$NAME :: postMessage() -> Receive message: $message" }
            try {
                val messageJson = JSONObject(message)
                // A missing "type" or "callback" key throws JSONException, which is only logged,
                // so the page gets no reply.
                val type = messageJson.getString("type")
                when (type) {
                    "initialize" -> {
                        val callbackId = messageJson.getString("callback")
                        val sdk = PointHomeSDK
                        // the sign-in data goes only to a page of the start page's site
                        val page = Uri.parse(webView?.url ?: "")
                        val start = Uri.parse(sdk.serviceData.startPage)
                        if (page.scheme != start.scheme || page.authority != start.authority) return@launch
                        val caller = sdk.caller == PointHomeSDK.CallResource.BUTTON
                        // loginRaw is spliced in as raw text, so it must already be JSON, and an
                        // empty value becomes null. For example, appID X opened from BUTTON gives
                        // '{"serviceID": "X", "cashButtonOpen": true, "signinResult": null}'.
                        sendCallbackMessage(
                            putResultAndCallback(
                                result = JSONObject(),
                                resultPropertiesJson = "'{\"serviceID\": \"${sdk.serviceData.appID}\", \"cashButtonOpen\": $caller,  \"signinResult\": ${sdk.sessionData.loginRaw.ifEmpty { "null" }}}'",
                                callback = callbackId
                            )
                        )
                    }
                    else -> {
                        typeStrategies.findType(type, messageJson)
                    }
                }
            } catch (e: JSONException) {
                LogTracer.e { "JSON Parsing Error: ${e.message}" }
            }
        }
    }

    internal fun sendCallbackMessage(callbackJson: JSONObject) {
        val result = callbackJson.getString("result")
        val callback = callbackJson.getString("callback")
        LogTracer.d { "$NAME :: sendCallbackMessage() -> result : $result, callback: $callback" }
        launch {
            webView?.apply {
                // The callback name is quoted as a JS string key while result goes in unquoted as
                // the argument, e.g. window["cb1"]('{...}').
                val script = "javascript:window[${JSONObject.quote(callback)}]($result)"
                evaluateJavascript(script) {
                    LogTracer.d { "$NAME :: sendCallbackMessage() -> Response : $it" }
                }
            }
        }
    }

    /**
     * Runs on the caller's thread rather than through launch. The JSONObject's text becomes an
     * object literal argument.
     */
    internal fun sendHostAppMessage(message: JSONObject) {
        LogTracer.d { "$${NAME} :: sendHostAppMessage() : $message" }
        webView?.apply {
            evaluateJavascript("javascript:window.NativeInterface.Event(${message})") {
                LogTracer.d { "$NAME :: sendHostAppMessage()::Result -> $it" }
            }
        }
    }

    fun sendOnResumeMessage(widgetID: String = "") {
        LogTracer.d { "$${NAME} :: sendOnResumeMessage()" }
        webView?.apply {
            // With the default widgetID the call is onResume("").
            evaluateJavascript("javascript:window.NativeInterface.onResume(\"${widgetID}\")") {
                LogTracer.d { "$NAME :: sendHostAppMessage()::Result -> $it" }
            }
        }
    }

    internal fun sendOnclickMessage(message: String) {
        LogTracer.d { "$${NAME} :: sendOnclickMessage()" }
        webView?.apply {
            evaluateJavascript("javascript:window.NativeInterface.onBannerClick(${message})") {
                LogTracer.d { "$NAME :: sendHostAppMessage()::Result -> $it" }
            }
        }
    }
}
