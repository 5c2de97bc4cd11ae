package com.zenrovel.pointhome.core.network

interface IEnvelopeCallback<T : EnvelopeSuccess> {
    fun onSuccess(success: T)
    fun onFailure(failure: EnvelopeFailure)
}
