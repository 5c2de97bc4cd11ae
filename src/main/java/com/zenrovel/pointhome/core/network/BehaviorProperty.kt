/*
 * Holds device and SDK details captured when an instance is built, plus app and environment fields
 * that start at placeholder values and can change only through updateProperty.
 */
package com.zenrovel.pointhome.core.network

import android.os.Build
import androidx.annotation.Keep

@Keep
data class BehaviorProperty(
    val osName: String = "android",
    val osVersionCode: String = Build.VERSION.SDK_INT.toString(),
    val deviceModel: String = "${Build.MODEL}:${Build.MANUFACTURER}",
    val sdkVersionCode: String = "1",
    val sdkVersionName: String = "1.3.1.84",
    val isDeveloperMode: Boolean = false,
    val isMaintenanceMode: Boolean = false
) {
    var appVersionCode: String = "0"
        private set
    var appVersionName: String = "0"
        private set
    var appPackageName: String = ""
        private set
    var environmentType: BehaviorEnvironmentType = BehaviorEnvironmentType.LIVE
        private set

    private inline fun <T> T.produce(block: (T) -> Unit) {
        block(this)
    }

    /**
     * Each null argument leaves its field unchanged, so callers can update any subset; for
     * example, updateProperty(appVersionName = "2.0") changes only appVersionName.
     */
    fun updateProperty(
        environmentType: BehaviorEnvironmentType? = null,
        appVersionCode: String? = null,
        appVersionName: String? = null,
        appPackageName: String? = null
    ) {
        environmentType?.also { this.environmentType = it }
        appVersionCode?.also { this.appVersionCode = it }
        appVersionName?.also { this.appVersionName = it }
        appPackageName?.also { this.appPackageName = it }
    }
}
