/*
 * Completes the daily-activity report. The date is stored only on success, so after a failed
 * report the next call that day tries again. A failure reaches the caller as a PointHomeError.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.core.network.EnvelopeFailure
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.network.response.ResVoid
import com.zenrovel.pointhome.repository.PrefRepository
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class DAUSettingsCallback(
    private val currentDate: String,
    private val continuation: CancellableContinuation<Unit>,
) : IEnvelopeCallback<ResVoid> {
    override fun onSuccess(success: ResVoid) {
        // The date is saved before the waiting coroutine is resumed.
        PrefRepository.AppInfo.timeStamp = currentDate
        continuation.resume(Unit)
    }

    override fun onFailure(failure: EnvelopeFailure) = continuation.resumeWithException(
        PointHomeError.of(failure),
    )
}
