/*
 * Mutable holder pairing the channeling flag with the raw login text.
 */
package com.zenrovel.pointhome.repository

internal data class PointHomeSessionData(
    var isChanneling: Boolean = false,
    var loginRaw: String = "",
)
