/*
 * Success log message whose text is the same as the standard coin success log.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.network.response.ResAbleCoin

internal class GetCoinWithChannelingSuccessLog(private val coin: ResAbleCoin) : () -> String {
    override fun invoke(): String =
        "${ButtonFunctions.NAME} -> getC() -> Success -> ${coin.rawValue}"
}
