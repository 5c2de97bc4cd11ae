package com.zenrovel.pointhome.network.reomte

import com.zenrovel.pointhome.core.network.Envelope
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.network.response.ResProfile

internal object ApiProfile {
    fun reqProfile(resources: List<String>, callback: IEnvelopeCallback<ResProfile>) =
        Envelope(Envelope.BaseServerUrlValue.ACCOUNT, Envelope.MethodType.GET, "/v1/profile", "1.0.0",
            authType = Envelope.AuthorizationType.BEARER,
            argsBody = hashMapOf("resources" to resources.joinToString(","))).enqueue(ResProfile::class.java, callback)
}
