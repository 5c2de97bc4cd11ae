package com.zenrovel.pointhome.repository

import com.zenrovel.pointhome.PointHomeSDK

internal data class PointHomeServiceData(
    var startPage: String = "",
    var isChanneling: Boolean = false,
) {
    var appSecret: String = ""

    // in develop mode the last four characters are replaced with "TEST"
    var appID: String = ""
        get() {
            // Evaluated on every read, so toggling the develop mode changes later reads without
            // touching the stored field.
            return when (PointHomeSDK.setDevelopMode) {
                // With 4 or more characters the last four are swapped, e.g. "abcd1234" gives
                // "abcdTEST"; shorter values become "test".
                true -> if (field.length >= 4) "${field.substring(0, field.length - 4)}TEST" else "test"
                false -> field
            }
        }
}
