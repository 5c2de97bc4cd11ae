package com.zenrovel.pointhome.core.network

/**
 * serverStatus is the HTTP status, or 0 when none came back. responseValue is always JSON text,
 * because the web answers inline it.
 */
class EnvelopeFailure(
    val serverStatus: Int,
    val serverMessage: String,
    val rawValue: String,
    val responseValue: String
)
