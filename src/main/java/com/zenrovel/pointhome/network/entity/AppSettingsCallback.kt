/*
 * Completes the settings request. On success it copies two values from the setting data into
 * shared SDK state, logs, and resumes the waiting coroutine. On failure it logs and resumes the
 * coroutine with a PointHomeError, so the suspended caller gets an exception.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.network.EnvelopeFailure
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.core.utils.toBooleanValue
import com.zenrovel.pointhome.core.utils.toStringValue
import com.zenrovel.pointhome.network.response.ResSettings
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class AppSettingsCallback(
    private val continuation: CancellableContinuation<Unit>,
) : IEnvelopeCallback<ResSettings> {
    override fun onSuccess(success: ResSettings) {
        // If settingData is null, the shared state keeps its earlier values and the coroutine
        // still resumes normally. A missing key falls back to an empty start page or to false.
        success.settingData?.let {
            PointHomeSDK.serviceData.startPage = it.toStringValue("startPage", "")
            PointHomeSDK.sessionData.isChanneling = it.toBooleanValue("isChanneling", false)
        }
        LogTracer.i {
            AppSettingsSuccessLog(success).invoke()
        }

        continuation.resume(Unit)
    }

    override fun onFailure(failure: EnvelopeFailure) {
        LogTracer.e {
            AppSettingsFailureLog(failure).invoke()
        }

        val failThrowable = PointHomeError.of(failure)
        continuation.resumeWithException(failThrowable)
    }
}
