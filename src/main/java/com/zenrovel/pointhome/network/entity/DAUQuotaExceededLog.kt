/*
 * Fixed log message for a report that is skipped because one already succeeded today.
 */
package com.zenrovel.pointhome.network.entity

internal object DAUQuotaExceededLog : () -> String {
    override fun invoke(): String =
        "requestDAUSettings NOT CAll. Exceeded call quota for today."
}
