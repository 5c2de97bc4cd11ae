package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.core.network.EnvelopeFailure

internal class AppSettingsFailureLog(private val failure: EnvelopeFailure) : () -> String {
    override fun invoke(): String = "AppDataStore#AppSettings -> synchronization::onFailure -> ${failure.rawValue}"
}
