package com.zenrovel.pointhome.network.response

import com.zenrovel.pointhome.core.network.EnvelopeSuccess
import com.zenrovel.pointhome.core.utils.toStringValue
import org.json.JSONObject

internal class ResAbleCoin : EnvelopeSuccess() {
    var cash: String = ""
        private set
    var colorRes: String = ""
        private set
    var iconRes: String = ""
        private set

    override fun makeBody(responseValue: String) {
        with(JSONObject(responseValue)) {
            cash = toStringValue("cash")
            colorRes = toStringValue("colorRes")
            iconRes = toStringValue("iconRes")
        }
    }
}
