package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.core.network.EnvelopeFailure
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.network.response.ResProfile
import org.json.JSONObject

/**
 * Host variant of ProfileSdkRequestCallback: hands the profile or the failure to the lambdas.
 */
internal class ProfileHostRequestCallback(
    private val success: (JSONObject) -> Unit,
    private val fail: (EnvelopeFailure) -> Unit,
) : IEnvelopeCallback<ResProfile> {
    override fun onSuccess(success: ResProfile) = this.success(success.profileData)

    override fun onFailure(failure: EnvelopeFailure) = fail(failure)
}
