package com.zenrovel.pointhome.network.response

import com.zenrovel.pointhome.core.network.EnvelopeSuccess
import com.zenrovel.pointhome.core.utils.toStringValue
import org.json.JSONObject

internal class ResProfile : EnvelopeSuccess() {
    var profileData: JSONObject = JSONObject()
        private set
    var loginRaw: String = ""
        private set

    override fun makeBody(responseValue: String) {
        with(JSONObject(responseValue)) {
            profileData = getJSONObject("profileData")
            loginRaw = toStringValue("loginRaw")
        }
    }
}
