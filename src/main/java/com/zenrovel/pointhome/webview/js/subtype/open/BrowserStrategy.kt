package com.zenrovel.pointhome.webview.js.subtype.open

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.R
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.webview.js.subtype.SubTypeStrategy
import org.json.JSONObject

/**
 * open/browser: the "parameter" URL opens in an outside browser; the page learns whether it could.
 */
internal class BrowserStrategy(private val callback: (JSONObject) -> Unit) : SubTypeStrategy {
    override suspend fun execute(jsonObject: JSONObject) {
        val success = try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.toStringValue("parameter")))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            PointHomeSDK.appContext.startActivity(intent)
            true
        } catch (e: Exception) {
            LogTracer.e { "BrowserStrategy :: execute() : ${e.message}" }
            Toast.makeText(PointHomeSDK.appContext, R.string.point_home_string_unable_out_browser, Toast.LENGTH_SHORT).show()
            false
        }
        callback(JSONObject().putResultAndCallback("'{\"success\": $success}'", jsonObject.toStringValue("callback")))
    }
}
