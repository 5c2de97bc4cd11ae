/*
 * Opens the phone dialer prefilled with the number from param.number, or reports result false
 * through the listener when no number is available.
 */
package com.fenvano.lemp.plugin.malps

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.bralavio.lemp.core.plugin.LPCPlugin

import org.json.JSONObject

class TelephonyDialPlugin : LPCPlugin() {
    private val tag = TelephonyDialPlugin::class.java.simpleName
    private var callbackName = "callback"
    /**
     * These fields persist between calls, so a request that lacks number reuses the previous one.
     */
    private var number = ""

    override fun executeWithParam(obj: JSONObject?) {
        if (obj != null) {
            // 실제 전달받을 값이 있는 부분의 Json을 불러온다.
            if (obj.has("param")) {
                val subObject = obj.getJSONObject("param")
                if (subObject.has("callback")) {
                    callbackName = subObject.getString("callback")
                    // number is read only when a callback is also given.
                    if (subObject.has("number")) {
                        number = subObject.getString("number")
                    }
                }
            }
            if (TextUtils.isEmpty(number).not()) {

                val intent = Intent(Intent.ACTION_DIAL)
                // Hyphens are stripped before the tel: URI is built, so 02-123-4567 becomes
                // tel:021234567.
                intent.data = Uri.parse("tel:" + number.replace("-".toRegex(), ""))
                // ACTION_DIAL only fills in the dialer, and no callback is sent on this path.
                activity.startActivity(intent)

            } else {
                val resultObject = JSONObject()
                resultObject.put("result", false)
                listener.resultCallback("callback", callbackName, resultObject)
            }
        }
    }
}
