/*
 * Opens the system share chooser with a plain-text message and title taken from the request, then
 * reports result true through the listener. The success callback is sent right after the chooser
 * starts, so it does not mean the user actually shared anything.
 */
package com.fenvano.lemp.plugin.malps

import android.content.Intent

import com.fenvano.lemp.util.ExceptionLogger
import com.bralavio.lemp.core.plugin.LPCPlugin

import org.json.JSONException
import org.json.JSONObject

class TextSharePlugin : LPCPlugin() {
    private val tag = TextSharePlugin::class.java.simpleName
    private var callbackName = "callback"
    private var title = ""
    /**
     * title and message keep their values from earlier calls when a request omits them.
     */
    private var message = ""

    override fun executeWithParam(obj: JSONObject?) {
        if (obj != null) {

            try {
                // 실제 전달받을 값이 있는 부분의 Json을 불러온다.
                if (obj.has("param")) {
                    val subObject = obj.getJSONObject("param")
                    if (subObject.has("callback")) {
                        callbackName = subObject.getString("callback")
                        // title and message are read only when param.callback is present.
                        if (subObject.has("title")) {
                            title = subObject.getString("title")
                        }
                        if (subObject.has("message")) {
                            message = subObject.getString("message")
                        }
                    }
                }
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TITLE, title)
                sendIntent.putExtra(Intent.EXTRA_TEXT, message)
                sendIntent.type = "text/plain"
                // The chooser wraps the send intent so the user picks the target app each time.
                activity.startActivity(Intent.createChooser(sendIntent, "공유"))

                val resultObject = JSONObject()
                try {
                    resultObject.put("result", true)
                } catch (e: JSONException) {
                    ExceptionLogger.logException(tag, e)
                }
                listener.resultCallback("callback", callbackName, resultObject)
            } catch (t: Exception) {
                ExceptionLogger.logException(tag, t)
            }
        }
    }
}
