/*
 * Returns the host activity's package name through the listener, using the callback name from
 * param.callback or the default "callback".
 */
package com.fenvano.lemp.plugin.malps

import com.fenvano.lemp.util.ExceptionLogger
import com.bralavio.lemp.core.plugin.LPCPlugin

import org.json.JSONException
import org.json.JSONObject

class PackageNamePlugin : LPCPlugin() {
    private val tag = PackageNamePlugin::class.java.simpleName
    /**
     * This value is kept across calls, so a later request without param.callback reuses the last
     * name given.
     */
    private var callbackName = "callback"

    override fun executeWithParam(obj: JSONObject?) {
        if (obj != null) {
            try {
                if (obj.has("param")) {
                    val subObject = obj.getJSONObject("param")
                    if (subObject.has("callback")) {
                        callbackName = subObject.getString("callback")
                    }
                }

                val resultObject = JSONObject()
                try {
                    resultObject.put("result", true)
                    resultObject.put("packageName", activity.packageName)
                } catch (e: JSONException) {
                    ExceptionLogger.logException(tag, e)
                }
                // listener may be null, and the safe call then drops the result silently. The
                // outer catch logs any other failure, such as a param value that is not a JSON
                // object.
                listener?.resultCallback("callback", callbackName, resultObject)
            } catch (t: Exception) {
                ExceptionLogger.logException(tag, t)
            }
        }
    }
}
