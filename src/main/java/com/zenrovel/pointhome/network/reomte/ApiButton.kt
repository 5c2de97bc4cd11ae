package com.zenrovel.pointhome.network.reomte

import com.zenrovel.pointhome.core.network.Envelope
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.network.response.ResAbleCoin

internal object ApiButton {
    /**
     * The signed-in account's cash.
     */
    fun getCash(callback: IEnvelopeCallback<ResAbleCoin>) =
        Envelope(Envelope.BaseServerUrlValue.CONTENT, Envelope.MethodType.GET, "/v1/button/cash", "1.0.0",
            authType = Envelope.AuthorizationType.BEARER).enqueue(ResAbleCoin::class.java, callback)

    /**
     * The cash shown to a channeling user who has not agreed yet (app credentials only).
     */
    fun getCashBasic(callback: IEnvelopeCallback<ResAbleCoin>) =
        Envelope(Envelope.BaseServerUrlValue.CONTENT, Envelope.MethodType.GET, "/v1/button/cash/basic", "1.0.0",
            authType = Envelope.AuthorizationType.BASIC).enqueue(ResAbleCoin::class.java, callback)
}
