package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.core.network.EnvelopeFailure

internal class ProfileSdkRequestFailureLog(private val failure: EnvelopeFailure) : () -> String {
    override fun invoke(): String = "${ProfileFunctions.NAME} -> sdkRequestProfile() -> Fail -> ${failure.rawValue}"
}
