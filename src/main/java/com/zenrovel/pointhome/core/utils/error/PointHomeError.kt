/*
 * Builds the SDK's exception from a catalogue entry, which supplies the code, type name and
 * message. An optional appendix is joined to the message after " : ", and an empty appendix leaves
 * the message unchanged. A transport failure is first sorted by its server status into one
 * catalogue entry, with the server message as the appendix.
 */
package com.zenrovel.pointhome.core.utils.error

import com.zenrovel.pointhome.core.network.EnvelopeFailure

class PointHomeError(val errorCode: Int, val errorType: String, errorMessage: String, cause: Throwable? = null) :
    Exception(errorMessage, cause) {
    companion object {
        fun of(errorUnit: PointHomeErrorUnit, appendix: String = ""): PointHomeError {
            return PointHomeError(
                errorCode = errorUnit.code,
                errorType = errorUnit.name,
                errorMessage = if (appendix.isEmpty()) errorUnit.message else "${errorUnit.message} : $appendix"
            )
        }

        /**
         * 503 is tested before the 400..599 range, so it maps to IN_MAINTENANCE rather than
         * SERVER_ERROR. For example, 404 gives SERVER_ERROR, 0 gives NETWORK_ERROR, and 302 gives
         * EXCEPTION.
         */
        internal fun of(failure: EnvelopeFailure): PointHomeError {
            return when (failure.serverStatus) {
                503 -> of(PointHomeErrorUnit.IN_MAINTENANCE, failure.serverMessage)
                in 400..599 -> of(PointHomeErrorUnit.SERVER_ERROR, failure.serverMessage)
                0 -> of(PointHomeErrorUnit.NETWORK_ERROR, failure.serverMessage)
                else -> of(PointHomeErrorUnit.EXCEPTION, failure.serverMessage)
            }
        }
    }
}
