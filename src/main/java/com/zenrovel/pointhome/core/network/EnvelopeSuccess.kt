package com.zenrovel.pointhome.core.network

/**
 * A 2xx answer. rawValue and responseValue hold the body text; makeBody reads the fields.
 */
abstract class EnvelopeSuccess {
    var rawValue: String = ""
        internal set
    var responseValue: String = ""
        internal set

    abstract fun makeBody(responseValue: String)
}
