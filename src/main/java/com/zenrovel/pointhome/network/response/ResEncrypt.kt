package com.zenrovel.pointhome.network.response

import com.zenrovel.pointhome.core.network.EnvelopeSuccess
import org.json.JSONObject

internal class ResEncrypt : EnvelopeSuccess() {
    var token: String = ""
        private set

    override fun makeBody(responseValue: String) {
        token = JSONObject(responseValue).getString("token")
    }
}
