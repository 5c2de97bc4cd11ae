/*
 * Lets the web layer query or change whether this app's notification listener is enabled. Only the
 * user can grant that access, so a SET request that needs a change opens the system listener
 * settings screen. The answer is then sent from onActivityResult after the user returns. When no
 * change is needed, and for GET, the answer is sent at once. Every reply has result true, with
 * enable set to the listener's state.
 */
package com.fenvano.lemp.plugin.notification

import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.fenvano.lemp.util.ExceptionLogger
import com.bralavio.lemp.core.plugin.LPCPlugin
import org.json.JSONException
import org.json.JSONObject

class NotificationSettingPlugin : LPCPlugin() {
    private val tag: String = NotificationSettingPlugin::class.java.simpleName
    /**
     * Kept between calls, so a SET request without "enable" reuses the last value, which is false
     * at first.
     */
    private var enable = false
    private var callbackName: String = "callback" // default..

    companion object {
        private const val requestCode = 41213 // 아무 숫자나 넣어도 무방
    }

    /**
     * True when this app's package is among those Android lists as enabled notification listeners.
     */
    private fun isNotificationListenerEnabled(): Boolean {
        val enabledListeners = NotificationManagerCompat.getEnabledListenerPackages(activity)
        val packageName = activity.packageName
        for (listener in enabledListeners) {
            if (listener != null && listener == packageName) {
                return true
            }
        }
        return false
    }

    private fun sendResult(result: Boolean, enable: Boolean) {
        val obj = JSONObject()
        try {
            obj.put("result", result)
            obj.put("enable", enable)
        } catch (e: JSONException) {
            ExceptionLogger.logException(tag, e)
        }
        listener.resultCallback("callback", callbackName, obj)
    }

    override fun executeWithParam(paramObj: JSONObject?) {
        paramObj?.let { p ->

            try {
                if(p.has("param")) {
                    val obj = p.getJSONObject("param")
                    if(obj.has("callback")) {
                        callbackName = obj.getString("callback")
                    }
                    if(obj.has("enable")) {
                        enable = obj.getBoolean("enable")
                    }
                }
                // A missing id throws here; the exception is only logged, so no reply is sent.
                val id = p.getString("id")
                if (id == "SET_NOTIFICATION_SETTING") {
                    // Example: enable true with the listener off opens settings, while enable true
                    // with it already on replies enable true immediately.
                    if(enable) {
                        if (!isNotificationListenerEnabled()) {
                            startActivityForResultFromPlugin(
                                Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                                requestCode
                            )
                        } else {
                            sendResult(true, true)
                        }
                    } else {
                        // Turning access off also needs the user, so settings open only when the
                        // listener is currently on.
                        if (isNotificationListenerEnabled()) {
                            startActivityForResultFromPlugin(
                                Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                                requestCode
                            )
                        } else {
                            sendResult(true, false)
                        }
                    }
                } else if(id == "GET_NOTIFICATION_SETTING") {
                    sendResult(true, isNotificationListenerEnabled())
                }
            } catch (e: Exception) {
                ExceptionLogger.logException(tag, e)
            }
        }
    }
    /**
     * resultCode is ignored; the listener state is read again, so the reply shows what the user
     * actually chose. The parameter shadows the constant, which is why the check uses
     * Companion.requestCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == Companion.requestCode) {
            if (isNotificationListenerEnabled()) {
                sendResult(true, true)
            } else {
                sendResult(true, false)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
