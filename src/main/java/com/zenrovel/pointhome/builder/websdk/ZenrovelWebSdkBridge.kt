/*
 * Connects JavaScript in a WebView to native actions. The page calls postMessage with a JSON
 * object. handleAction routes it by its "type" field to the request, auth or open handlers, and
 * each handler matches the "subject" field against ActionSubject. For an advertising-id request,
 * the result goes back to the page by calling the function named in "callback", resolved as a path
 * from window. Malformed messages and unmatched values are only logged.
 */
package com.zenrovel.pointhome.builder.websdk

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.builder.websdk.types.ActionSubject
import com.zenrovel.pointhome.builder.websdk.types.ActionType
import com.zenrovel.pointhome.core.utils.GetAdvertisingIdTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

class ZenrovelWebSdkBridge(private val context: Context, private val webView: WebView) {

    companion object {
        const val INTERFACE_NAME = "PointHome_WebSDK"
        const val TAG = "ZenrovelWebBridge"
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        try {
            val jsonObject = JSONObject(message)
            handleAction(jsonObject)
        } catch (e: JSONException) {
            Log.e(TAG, "JSON Parsing Error: ${e.message}")
        }
    }

    private fun handleAction(jsonObject: JSONObject) {
        // A missing "type" gives an empty string through optString, which falls to the
        // unknown-type branch. getString throws on a missing "subject", "callback" or "subType",
        // so every message must carry all three, even for actions that do not read them.
        val typeString = jsonObject.optString("type")
        val subjectString = jsonObject.getString("subject")
        val callbackString = jsonObject.getString("callback")
        val subTypeString = jsonObject.getString("subType")

        when (ActionType.fromValue(typeString)) {
            ActionType.REQUEST -> handleRequest(subjectString, callbackString)
            ActionType.AUTH -> handleAuth(subjectString, subTypeString, callbackString)
            ActionType.OPEN -> handleOpen(subjectString, subTypeString, callbackString)
            else -> Log.d(TAG, "Unknown Type: $typeString")
        }
    }

    private fun handleRequest(subjectString: String, callbackString: String) {
        try {
            when (ActionSubject.fromValue(subjectString)) {
                ActionSubject.ADID -> {
                    // The launch returns at once, so the callback reaches the page after
                    // postMessage has returned.
                    CoroutineScope(Dispatchers.Main).launch {
                        val resultString = GetAdvertisingIdTask.getAdvertisingId(PointHomeSDK.appContext)
                        // The JSON is wrapped in single quotes, so the callback gets a string
                        // argument, e.g. '{"adid": "abc"}', which the page must parse itself.
                        sendCallbackMessage(callbackString, "'{\"adid\": \"${resultString}\"}'")
                    }
                }

                else -> Log.d(TAG, "Unknown Request Subject: $subjectString")
            }
        } catch (e: JSONException) {
            Log.e(TAG, "JSON Parsing Error: ${e.message}")
        }
    }

    private fun handleAuth(subjectString: String, subTypeString: String, callbackString: String) {
        try {
            when (ActionSubject.fromValue(subjectString)) {
                ActionSubject.TOKEN -> {
                    when {
                        subTypeString == "request" -> {
                            Log.e(TAG, "Token request")
                        }
                        subTypeString == "expire" -> {
                            Log.e(TAG, "Token expire")
                        }
                        else -> {
                            Log.e(TAG, "Unknown Auth SubType: $subTypeString")
                            // This return only ends the handler early; nothing is sent back to the
                            // page.
                            return
                        }
                    }
                }
                else -> Log.d(TAG, "Unknown Auth Subject: $subjectString")
            }
        } catch (e: JSONException) {
            Log.e(TAG, "JSON Parsing Error: ${e.message}")
        }
    }

    private fun handleOpen(subjectString: String, subTypeString: String, callbackString: String) {
        try {
            when (ActionSubject.fromValue(subjectString)) {
                ActionSubject.SETTING -> {
                    // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an
                    // Activity. If no app handles the action, the ActivityNotFoundException is
                    // caught below.
                    context.startActivity(Intent("com.google.android.gms.settings.ADS_PRIVACY").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                else -> Log.d(TAG, "Unknown Open Subject: $subjectString")
            }
        } catch (e: JSONException) {
            Log.e(TAG, "JSON Parsing Error: ${e.message}")
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "Settings activity not found: ${e.message}")
        }
    }

    private fun sendCallbackMessage(callbackString: String, resultString: String) {
        // evaluateJavascript must run on the WebView's UI thread, so the call is queued there with
        // post.
        webView.post {
            webView.evaluateJavascript(
                "javascript:window${callbackTarget(callbackString)}(${resultString})"
            ) { response ->
                Log.d(TAG, "sendJsMessage() -> Response -> $response")
            }
        }
    }

    /**
     * Each dot-separated segment becomes a quoted bracket index. For example, "app.cb" gives
     * ["app"]["cb"], so the page runs window["app"]["cb"](result).
     */
    private fun callbackTarget(callbackString: String): String =
        callbackString.split('.').joinToString("") { "[${JSONObject.quote(it)}]" }
}
