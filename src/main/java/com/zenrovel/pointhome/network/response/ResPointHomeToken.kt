/*
 * Parses a successful response body into account fields: makeBody reads the JSON string once,
 * fills each property from its key, and keeps the whole object as text in loginRawData. Reading
 * any property before makeBody has run throws.
 */
package com.zenrovel.pointhome.network.response

import com.zenrovel.pointhome.core.network.EnvelopeSuccess
import com.zenrovel.pointhome.core.utils.toBooleanValue
import com.zenrovel.pointhome.core.utils.toStringValue
import kotlin.properties.Delegates
import org.json.JSONObject

internal class ResPointHomeToken : EnvelopeSuccess() {
    lateinit var userID: String
        private set
    lateinit var token: String
        private set
    var isGuest: Boolean by Delegates.notNull()
        private set
    var isUserAgreeSuccess: Boolean by Delegates.notNull()
        private set
    lateinit var loginRawData: String
        private set

    override fun makeBody(responseValue: String) {
        val props = JSONObject(responseValue).run {
            userID = toStringValue("accountID")
            token = toStringValue("token")
            isGuest = toBooleanValue("isGuest")
            isUserAgreeSuccess = toBooleanValue("success")
            // Returning the receiver from run lets the parsed object be serialized again below, so
            // loginRawData may differ in spacing from responseValue.
            this
        }
        loginRawData = props.toString()
    }

}
