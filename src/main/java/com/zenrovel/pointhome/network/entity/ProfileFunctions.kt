/*
 * Offers the profile request in two forms over the same API call. Host code passes success and
 * failure lambdas. SDK code uses the suspending form, which returns the profile JSON or throws a
 * PointHomeError.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.builder.PointHomeService
import com.zenrovel.pointhome.core.network.EnvelopeFailure
import com.zenrovel.pointhome.network.reomte.ApiProfile
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

internal object ProfileFunctions {
    const val NAME = "ProfileFunctions"

    fun hostRequestProfile(
        resources: Array<PointHomeService.Resource>,
        success: (JSONObject) -> Unit,
        fail: (EnvelopeFailure) -> Unit,
    ) {
        val profileCallback = ProfileHostRequestCallback(success, fail)
        // Only each resource's value string is sent, in array order.
        ApiProfile.reqProfile(resources.map { it.value }, profileCallback)
    }

    suspend fun sdkRequestProfile(resources: Array<PointHomeService.Resource>): JSONObject = suspendCancellableCoroutine { continuation ->
        val profileCallback = ProfileSdkRequestCallback(continuation)
        ApiProfile.reqProfile(resources.map { it.value }, profileCallback)
    }
}
