/*
 * Success log message with the raw coin response, under the ButtonFunctions prefix.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.network.response.ResAbleCoin

internal class GetCoinSuccessLog(private val coin: ResAbleCoin) : () -> String {
    override fun invoke(): String =
        "${ButtonFunctions.NAME} -> getC() -> Success -> ${coin.rawValue}"
}
