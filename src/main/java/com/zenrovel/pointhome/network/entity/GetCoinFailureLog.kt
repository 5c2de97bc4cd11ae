/*
 * Failure log message with the raw failure value, built only when the error log runs.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.core.network.EnvelopeFailure

internal class GetCoinFailureLog(private val failure: EnvelopeFailure) : () -> String {
    override fun invoke(): String =
        "${ButtonFunctions.NAME} -> getC() -> Fail -> ${failure.rawValue}"
}
