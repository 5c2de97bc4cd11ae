/*
 * Builds the success message with the raw settings response, only when the log lambda runs.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.network.response.ResSettings

internal class AppSettingsSuccessLog(private val settings: ResSettings) : () -> String {
    override fun invoke(): String = "AppDataStore#AppSettings -> synchronization::onSuccess -> ${settings.rawValue}"
}
