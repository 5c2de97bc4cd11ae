/*
 * Gates location requests on the system location mode and the fine-location permission before
 * passing them to the parent LocationPlugin. executeWithParam reads an optional callback name and
 * builds one failure JSON with an empty provider and zero coordinates. It reports that failure
 * through the listener when location is off or the permission is denied. When the mode is off, it
 * also posts a dialog to the handler whose OK button opens the system location settings screen,
 * and the parent handling is skipped.
 */
package com.fenvano.lemp.plugin.malps

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

import com.fenvano.lemp.util.ExceptionLogger
import com.fenvano.lemp.util.PermissionUtil2

import org.json.JSONObject

class MalpsLocationPlugin : LocationPlugin() {
    private val tag = MalpsLocationPlugin::class.java.simpleName

    /**
     * LOCATION_MODE is a deprecated secure setting, so the warning is suppressed. A missing
     * setting is logged and treated as LOCATION_MODE_OFF, which means callers see it as location
     * switched off.
     */
    @Suppress("DEPRECATION")
    fun getLocationMode(context: Context): Int {
        return try {
            Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE)
        } catch (e: Settings.SettingNotFoundException) {
            ExceptionLogger.logException(tag, e)
            Settings.Secure.LOCATION_MODE_OFF
        }
    }

    override fun executeWithParam(data: JSONObject?) {
        if (data != null) {
            // Stays null when param.callback is absent, and then no failure is reported at all.
            var callbackName: String? = null
            if (data.has("param")) {
                val subObject = data.getJSONObject("param")
                if (subObject.has("callback")) {
                    callbackName = subObject.getString("callback")
                }
            }
            val locationMode = getLocationMode(activity)
            // Both error paths share this one failure object; only provider differs, for example
            // "setting off" versus "permission denied".
            val errorResult = JSONObject()
            errorResult.put("result", false)
            errorResult.put("provider", "")
            errorResult.put("latitude", 0)
            errorResult.put("longitude", 0)
            errorResult.put("address", "")
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                errorResult.put("provider", "setting off")
                // The dialog is posted to the handler so it is built on that handler's thread. The
                // failure callback below is sent without waiting for the user's choice.
                handler.post { showLocationSettingsDialog(this) }
                if (callbackName != null) {
                    listener.resultCallback("callback", callbackName, errorResult)
                }
            } else {
                // Only ACCESS_FINE_LOCATION is checked; a non-empty result means it is not
                // granted.
                val deniedPermissions = PermissionUtil2.getDeniedPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                if (deniedPermissions.isNotEmpty()) {
                    errorResult.put("provider", "permission denied")
                    if (callbackName != null) {
                        listener.resultCallback("callback", callbackName, errorResult)
                    }
                }

                // Runs whether or not the permission check reported a failure, and only after any
                // failure callback has been sent.
                super.executeWithParam(data)
            }
        }
    }

    companion object {

        /**
         * These helpers take the plugin explicitly because companion functions have no instance.
         * The dialog is bound to plugin.activity.
         */
        private fun showLocationSettingsDialog(plugin: MalpsLocationPlugin) {
            val builder = AlertDialog.Builder(plugin.activity)
            builder.setTitle("위치 정보 설정")
            builder.setMessage("위치 정보 설정이 꺼져있습니다.\n위치 정보를 설정하시겠습니까?")
            builder.setPositiveButton(android.R.string.ok, DialogInterface.OnClickListener { dialog, which ->
                openLocationSettings(plugin, dialog, which)
            }).setNegativeButton(android.R.string.cancel, DialogInterface.OnClickListener { dialog, which ->
                ignoreLocationSettings(dialog, which)
            }).create().show()
        }

        private fun openLocationSettings(plugin: MalpsLocationPlugin, dialog: DialogInterface, which: Int) {
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            plugin.activity.startActivity(intent)
        }

        /**
         * Cancel only dismisses the dialog; nothing is sent beyond the failure already reported.
         */
        private fun ignoreLocationSettings(dialog: DialogInterface, which: Int) {
            // 무시
        }
    }
}
