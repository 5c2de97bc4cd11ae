/*
 * Completes the suspending profile request. On success it fills the session's login data if none
 * is held yet and returns the profile JSON. On failure it logs and throws a PointHomeError at the
 * caller.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.network.EnvelopeFailure
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.network.response.ResProfile
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

internal class ProfileSdkRequestCallback(private val continuation: CancellableContinuation<JSONObject>) : IEnvelopeCallback<ResProfile> {
    override fun onSuccess(success: ResProfile) {
        // A login value that is already stored is never overwritten here; only an empty one is
        // filled from the response.
        if (PointHomeSDK.sessionData.loginRaw.isEmpty()) {
            PointHomeSDK.sessionData.loginRaw = success.loginRaw
        }
        continuation.resume(success.profileData)
    }

    override fun onFailure(failure: EnvelopeFailure) {
        LogTracer.e {
            ProfileSdkRequestFailureLog(failure).invoke()
        }

        val failThrowable = PointHomeError.of(failure)
        continuation.resumeWithException(failThrowable)
    }
}
