/*
 * Completes the standard coin request. A success is logged and passed unchanged to the suspended
 * caller. A failure is logged, mapped by server status to a PointHomeError, and thrown at the
 * caller through the continuation.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.core.network.EnvelopeFailure
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.network.response.ResAbleCoin
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

internal class GetCoinCallback(private val continuation: CancellableContinuation<ResAbleCoin>) : IEnvelopeCallback<ResAbleCoin> {
    override fun onSuccess(success: ResAbleCoin) {
        LogTracer.i {
            GetCoinSuccessLog(success).invoke()
        }

        // Resume only once: a second resume on the same continuation throws IllegalStateException.
        continuation.resume(success)
    }

    override fun onFailure(failure: EnvelopeFailure) {
        LogTracer.e {
            GetCoinFailureLog(failure).invoke()
        }

        val failThrowable = PointHomeError.of(failure)
        continuation.resumeWithException(failThrowable)
    }
}
