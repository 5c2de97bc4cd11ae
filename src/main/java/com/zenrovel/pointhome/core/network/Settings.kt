package com.zenrovel.pointhome.core.network

import android.app.Application
import com.zenrovel.pointhome.core.utils.metaDataValue
import com.zenrovel.pointhome.core.utils.partnerAppPackageName
import com.zenrovel.pointhome.core.utils.partnerAppVersionCode
import com.zenrovel.pointhome.core.utils.partnerAppVersionName

object Settings {

    val property = BehaviorProperty()

    fun retrieveProperties(application: Application) {
        val versionCode = partnerAppVersionCode(application)
        val versionName = partnerAppVersionName(application)
        val packageName = partnerAppPackageName(application)
        val environment = metaDataValue(application, BuildType.CONFIG_ENVIRONMENT.value)
        // A missing or unrecognised meta-data value falls back to LIVE, so the SDK targets live
        // unless the host app opts into another environment.
        val environmentType = environment?.let { BehaviorEnvironmentType.from(it) }
            ?: BehaviorEnvironmentType.LIVE

        // Overwrites the shared property in place, so callers holding Settings.property see the
        // new values after this runs.
        property.updateProperty(
            environmentType,
            versionCode,
            versionName,
            packageName,
        )
    }
}
