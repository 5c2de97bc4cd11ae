/*
 * Reads the partner app's version, package name and manifest build settings from the Application,
 * then stores them in this process-wide object. Call retrieveProperties before reading serverHost,
 * which stays null until then.
 */
package com.zenrovel.pointhome.core.network

import android.app.Application
import com.zenrovel.pointhome.core.utils.metaDataValue
import com.zenrovel.pointhome.core.utils.partnerAppPackageName
import com.zenrovel.pointhome.core.utils.partnerAppVersionCode
import com.zenrovel.pointhome.core.utils.partnerAppVersionName

object Settings {

    val property = BehaviorProperty()

    /**
     * Server host from the manifest (BuildType.CONFIG_SERVER_HOST); when set it takes the place of
     * the environment's hosts.
     */
    var serverHost: String? = null
        private set

    fun retrieveProperties(application: Application) {
        val versionCode = application.partnerAppVersionCode()
        val versionName = application.partnerAppVersionName()
        val packageName = application.partnerAppPackageName()
        val environment = application.metaDataValue(BuildType.CONFIG_ENVIRONMENT.value)
        // This is assigned on every call, so a repeated call replaces any earlier host.
        serverHost = application.metaDataValue(BuildType.CONFIG_SERVER_HOST.value)
        // Falls back to LIVE when the environment entry is absent or when from yields null.
        val environmentType = environment?.let { BehaviorEnvironmentType.from(it) }
            ?: BehaviorEnvironmentType.LIVE

        property.updateProperty(
            environmentType,
            versionCode,
            versionName,
            packageName,
        )
    }
}
