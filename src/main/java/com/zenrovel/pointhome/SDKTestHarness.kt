/*
 * Exposes the SDK's current settings for testing and lets a caller replace the start page. The
 * init block throws SecurityException unless the host package name passes isAllowedPackage, so an
 * instance exists only after that check. Each getter reads PointHomeSDK.serviceData when called,
 * so it returns the value at that moment.
 */
package com.zenrovel.pointhome

import android.content.Context
import android.util.Log
import com.zenrovel.pointhome.core.network.Settings
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.deviceAndroidID

class SDKTestHarness constructor(val context: Context) {
    private val TAG = "MyRestrictedClass"
    private val ALLOWED_PACKAGE: String = "com.zenrovel"

    private fun isAllowedPackage(context: Context): Boolean {
        val packageName = context.packageName
        // This is a case-sensitive substring match, so a package name passes if it contains
        // com.zenrovel anywhere; for example, com.zenrovel.pointhome passes.
        return packageName.contains(ALLOWED_PACKAGE, ignoreCase = false)
    }

    init {
        if (!isAllowedPackage(context)) {
            throw SecurityException("Unauthorized attempt to create MyRestrictedClass")
        }
        Log.i(TAG, "MyRestrictedClass instantiated successfully.")
    }

    fun getAppID(): String {
        return PointHomeSDK.serviceData.appID
    }

    fun getAppSecret(): String {
        return PointHomeSDK.serviceData.appSecret
    }

    fun getSDKVersion(): String {
        return "1.3.1.84"
    }

    /**
     * trimIndent removes the indentation that all lines of the raw string share, leaving one "key
     * : value" entry per line.
     */
    fun getSDKInfo(): String {
        return """
                    AppID : ${PointHomeSDK.serviceData.appID} 
                    AppSecret : ${PointHomeSDK.serviceData.appSecret}
                    SetUseDebug : ${PointHomeSDK.logTraceValue}
                    VersionCode : 1
                    VersionName : 1.3.1.84
                    EnvironmentType : ${Settings.property.environmentType}
                    ValueAndroidID : ${PointHomeSDK.appContext.deviceAndroidID()}
                    """.trimIndent()
    }

    fun localHostChange(url: String) {
        LogTracer.e { "SDKTestHarness::localHostChange() $url " }
        // Overwrites startPage in the shared service data, so later reads of startPage return this
        // URL.
        PointHomeSDK.serviceData.startPage = url
    }
}
