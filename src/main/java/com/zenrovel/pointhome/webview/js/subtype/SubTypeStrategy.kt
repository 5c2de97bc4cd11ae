package com.zenrovel.pointhome.webview.js.subtype

import org.json.JSONObject

/**
 * One subject of a page message ({type, subject, subType, callback, parameter}).
 */
internal interface SubTypeStrategy {
    suspend fun execute(jsonObject: JSONObject)
}
