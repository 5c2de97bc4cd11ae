package com.zenrovel.pointhome.network.reomte

import com.zenrovel.pointhome.core.network.Envelope
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.network.response.ResSettings
import com.zenrovel.pointhome.network.response.ResVoid

internal object ApiAdmin {
    fun getSettings(callback: IEnvelopeCallback<ResSettings>) =
        Envelope(Envelope.BaseServerUrlValue.APPLICATION, Envelope.MethodType.GET, "/v1/app/settings", "1.0.0",
            authType = Envelope.AuthorizationType.BASIC).enqueue(ResSettings::class.java, callback)

    fun postDAU(callback: IEnvelopeCallback<ResVoid>) =
        Envelope(Envelope.BaseServerUrlValue.APPLICATION, Envelope.MethodType.POST, "/v1/app/dau", "1.0.0",
            authType = Envelope.AuthorizationType.BASIC).enqueue(ResVoid::class.java, callback)
}
