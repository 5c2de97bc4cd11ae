/*
 * Hands stored parcel records to the web layer on request and empties the store in the same step.
 * executeWithParam reads the callback name from "param", drains ParcelMessageStore with
 * takeAllMessages and replies through the listener with the list. Without a callback name, the
 * reply carries only result false.
 */
package com.fenvano.lemp.plugin.notification

import com.fenvano.lemp.util.ExceptionLogger
import com.bralavio.lemp.core.plugin.LPCPlugin
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NotificationMessagePlugin : LPCPlugin() {
    private val tag:String = NotificationMessagePlugin::class.java.simpleName
    /**
     * Kept between calls: a request without "callback" reuses the last name, which is "callback"
     * at first.
     */
    private var callbackName: String = "callback" // default..

    override fun executeWithParam(paramObj: JSONObject?) {
        paramObj?.let { p ->

            try {
                val resultObj = JSONObject()
                try {
                    resultObj.put("result", false)
                } catch (e: JSONException) { ExceptionLogger.logException(tag, e) }

                if(p.has("param")) {
                    val obj = p.getJSONObject("param")
                    if(obj.has("callback")) {
                        callbackName = obj.getString("callback")

                        val parcelMessageStore = ParcelMessageStore()
                        // takeAllMessages deletes every row after reading it, so each record is
                        // delivered once, and a second call right after returns an empty list.
                        var messageList = parcelMessageStore.takeAllMessages()
                        var jsonArray:JSONArray = JSONArray()
                        messageList.forEach {
                            var jsonObj = JSONObject()
                            jsonObj.put("companyName", it.companyName)
                            jsonObj.put("companyCode", it.companyCode)
                            jsonObj.put("parcelNo", it.parcelNo)
                            jsonObj.put("productName", it.productName)
                            // The stored msgTime goes out under the key postTime, the same key the
                            // direct callback in NotificationListener uses.
                            jsonObj.put("postTime", it.msgTime)
                            jsonArray.put(jsonObj)
                        }
                        try {
                            resultObj.put("result", true)
                            resultObj.put("messageList", jsonArray)
                        } catch (e: JSONException) { ExceptionLogger.logException(tag, e) }
                    }
                }
                // Sent whether or not param or callback was present; only an exception skips it.
                listener.resultCallback("callback", callbackName, resultObj)
            } catch (e: Exception) {
                ExceptionLogger.logException(tag, e)
            }
        }
    }
}
