/*
 * Completes the coin request made by getCoinWithChanneling. It follows the standard coin callback
 * step for step but logs through its own message classes. The caller gets either the response or a
 * PointHomeError chosen by server status.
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

internal class GetCoinWithChannelingCallback(private val continuation: CancellableContinuation<ResAbleCoin>) : IEnvelopeCallback<ResAbleCoin> {
    override fun onSuccess(success: ResAbleCoin) {
        LogTracer.i {
            GetCoinWithChannelingSuccessLog(success).invoke()
        }

        continuation.resume(success)
    }

    override fun onFailure(failure: EnvelopeFailure) {
        LogTracer.e {
            GetCoinWithChannelingFailureLog(failure).invoke()
        }

        // For example, a server status of 503 reaches the caller as IN_MAINTENANCE with the server
        // message appended.
        val failThrowable = PointHomeError.of(failure)
        continuation.resumeWithException(failThrowable)
    }
}
