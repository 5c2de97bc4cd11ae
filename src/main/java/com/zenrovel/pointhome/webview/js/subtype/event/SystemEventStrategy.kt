/*
 * Reads the parameter field as a string, logs it at debug level and hands it to PointHomeSDK as a
 * system event; nothing here catches exceptions, so failures reach the caller.
 */
package com.zenrovel.pointhome.webview.js.subtype.event

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

internal class SystemEventStrategy : SubTypeStrategy {
    override suspend fun execute(jsonObject: JSONObject) {
        val params = jsonObject.toStringValue("parameter")
        LogTracer.d { "SystemEventStrategy Call. params : $params" }

        PointHomeSDK.webRequestSystemEvent(params)
    }

}
