/*
 * Wraps two callback-based coin requests as suspending calls. Each one returns the response its
 * callback receives, or throws the PointHomeError that the callback produces.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.network.reomte.ApiButton
import com.zenrovel.pointhome.network.response.ResAbleCoin
import kotlinx.coroutines.suspendCancellableCoroutine

internal object ButtonFunctions {
    /**
     * Prefix shared by the coin log messages.
     */
    const val NAME = "ButtonFunctions"

    suspend fun getCoin(): ResAbleCoin = suspendCancellableCoroutine { continuation ->
        val callback = GetCoinCallback(continuation)
        ApiButton.getCash(callback)
    }

    suspend fun getCoinWithChanneling(): ResAbleCoin = suspendCancellableCoroutine { continuation ->
        val callback = GetCoinWithChannelingCallback(continuation)
        ApiButton.getCashBasic(callback)
    }
}
