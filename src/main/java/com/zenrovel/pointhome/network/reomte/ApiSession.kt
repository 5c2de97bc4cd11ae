package com.zenrovel.pointhome.network.reomte

import com.zenrovel.pointhome.core.network.Envelope
import com.zenrovel.pointhome.core.network.EnvelopeSuccess
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.network.response.ResEncrypt
import com.zenrovel.pointhome.network.response.ResPointHomeToken
import com.zenrovel.pointhome.network.response.ResVoid

internal object ApiSession {
    private fun <T : EnvelopeSuccess> post(path: String, auth: Envelope.AuthorizationType, body: HashMap<String, Any>?,
                                           responseClass: Class<T>, callback: IEnvelopeCallback<T>) =
        Envelope(Envelope.BaseServerUrlValue.ACCOUNT, Envelope.MethodType.POST, path, "1.0.0",
            authType = auth, argsBody = body).enqueue(responseClass, callback)

    /**
     * The host's user key and token become the SDK's login token.
     */
    fun reqEncrypt(uniqueID: String, accessToken: String, callback: IEnvelopeCallback<ResEncrypt>) =
        post("/v1/session/encrypt", Envelope.AuthorizationType.BASIC,
            hashMapOf("uniqueID" to uniqueID, "accessToken" to accessToken), ResEncrypt::class.java, callback)

    /**
     * Device sign-in with the app's credentials.
     */
    fun reqSDKSignIn(callback: IEnvelopeCallback<ResPointHomeToken>) =
        post("/v1/session/signin", Envelope.AuthorizationType.BASIC, null, ResPointHomeToken::class.java, callback)

    fun reqRegistration(uniqueID: String, callback: IEnvelopeCallback<ResVoid>) =
        post("/v1/session/registration", Envelope.AuthorizationType.BEARER,
            hashMapOf("uniqueID" to uniqueID), ResVoid::class.java, callback)

    /**
     * The web calls pass the page's (encrypted) parameter on as it is.
     */
    fun reqWebSignIn(cont: String, callback: IEnvelopeCallback<ResPointHomeToken>) =
        post("/v1/session/web/signin", Envelope.AuthorizationType.BASIC,
            hashMapOf("parameter" to cont), ResPointHomeToken::class.java, callback)

    fun reqWebSignUp(cont: String, callback: IEnvelopeCallback<ResPointHomeToken>) =
        post("/v1/session/web/signup", Envelope.AuthorizationType.BASIC,
            hashMapOf("parameter" to cont), ResPointHomeToken::class.java, callback)

    fun reqWebDraw(cont: String, callback: IEnvelopeCallback<ResVoid>) =
        post("/v1/session/web/withdraw", Envelope.AuthorizationType.BEARER,
            hashMapOf("parameter" to cont), ResVoid::class.java, callback)
}
