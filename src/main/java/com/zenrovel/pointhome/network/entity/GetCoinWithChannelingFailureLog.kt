/*
 * Failure log message whose text matches the standard coin failure log word for word.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.core.network.EnvelopeFailure

internal class GetCoinWithChannelingFailureLog(private val failure: EnvelopeFailure) : () -> String {
    override fun invoke(): String =
        "${ButtonFunctions.NAME} -> getC() -> Fail -> ${failure.rawValue}"
}
