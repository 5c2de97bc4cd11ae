/*
 * Turns callback-based ApiSession requests into session operations and keeps the stored login
 * state in step with their results. The SDK-side functions suspend until the callback fires, then
 * either return Unit or throw a PointHomeError. The web-page functions never throw: they resume
 * with a single-quoted JSON-like string that carries a success flag and the raw response.
 * Successful calls change the shared state in PrefRepository.Account and
 * PointHomeSDK.sessionData.loginRaw through loginDataSave or loginDataClear. hostRequestOnDraw
 * sends the same draw request as webRequestOnDraw but reports through lambdas instead of
 * suspending.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.network.EnvelopeFailure
import com.zenrovel.pointhome.core.network.IEnvelopeCallback
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.network.reomte.ApiSession
import com.zenrovel.pointhome.network.response.ResEncrypt
import com.zenrovel.pointhome.network.response.ResPointHomeToken
import com.zenrovel.pointhome.network.response.ResVoid
import com.zenrovel.pointhome.repository.PointHomeServiceData
import com.zenrovel.pointhome.repository.PrefRepository

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

internal object SessionFunctions {

    const val NAME = "SessionFunctions"

    // region sdk request
    suspend fun sdkRequestEncrypt(uniqueID: String, accessToken: String) {
        // No cancellation handler is registered, so cancelling the caller does not stop the
        // request, and a later resume on the cancelled continuation is ignored by
        // kotlinx.coroutines.
        suspendCancellableCoroutine { cont ->
            ApiSession.reqEncrypt(uniqueID, accessToken, object : IEnvelopeCallback<ResEncrypt> {
                override fun onSuccess(success: ResEncrypt) {
                    LogTracer.i { "$NAME -> SessionFunctions::sdkRequestEncrypt() -> Success -> ${success.rawValue}" }
                    // Clearing first means userKey and loginToken are the only account values left
                    // after this response; guestWhether and userId are not restored here.
                    PrefRepository.Account.clear()
                    PrefRepository.Account.userKey = uniqueID
                    PrefRepository.Account.loginToken = success.token
                    PointHomeSDK.sessionData.loginRaw = ""
                    cont.resume(Unit)
                }

                override fun onFailure(failure: EnvelopeFailure) {
                    LogTracer.e { "$NAME -> SessionFunctions::sdkRequestEncrypt() -> Fail -> ${failure.responseValue}" }
                    // The failure is rethrown at the suspension point as PointHomeError, so
                    // callers must catch it to continue.
                    cont.resumeWithException(PointHomeError.of(failure))
                }
            })
        }
    }

    suspend fun sdkRequestSignIn() {
        suspendCancellableCoroutine { cont ->
            LogTracer.e { "Login API call. isChanneling?: ${PointHomeSDK.sessionData.isChanneling}" }

            ApiSession.reqSDKSignIn(object : IEnvelopeCallback<ResPointHomeToken> {
                override fun onSuccess(success: ResPointHomeToken) {
                    LogTracer.i { "$NAME -> SessionFunctions::sdkRequestLogin() -> Success -> ${success.rawValue}" }
                    // Unlike sdkRequestEncrypt, the account prefs are not cleared first; only the
                    // fields written by loginDataSave are overwritten.
                    loginDataSave(success)
                    cont.resume(Unit)
                }

                override fun onFailure(failure: EnvelopeFailure) {
                    LogTracer.e { "$NAME -> SessionFunctions::sdkRequestLogin() -> Fail -> ${failure.responseValue}" }
                    cont.resumeWithException(PointHomeError.of(failure))
                }
            })
        }
    }

    /**
     * The cont string is passed unchanged to reqWebDraw as the request payload. On success the
     * account prefs are cleared before the caller's success lambda runs. On failure the prefs are
     * left untouched and the failure object is handed to fail.
     */
    fun hostRequestOnDraw(cont: String, success: () -> Unit, fail: (EnvelopeFailure) -> Unit) {

        ApiSession.reqWebDraw(cont, object : IEnvelopeCallback<ResVoid> {
            override fun onSuccess(success: ResVoid) {
                LogTracer.i { "$NAME -> SessionFunctions::webRequestOnDraw() -> Success -> ${success.rawValue}" }
                loginDataClear()
                // resolves to the outer success callback, the response has no invoke
                success()
            }

            override fun onFailure(failure: EnvelopeFailure) {
                LogTracer.e { "$NAME -> SessionFunctions::webRequestOnDraw() -> Fail -> ${failure.rawValue}" }
                fail.invoke(failure)
            }
        })
    }

    /**
     * Suspends until the registration call answers. Success changes no local state, and failure
     * throws PointHomeError.
     */
    suspend fun userRegistration(serviceData: PointHomeServiceData, uniqueID: String) {
        suspendCancellableCoroutine { cont ->
            ApiSession.reqRegistration(uniqueID, object : IEnvelopeCallback<ResVoid> {
                override fun onSuccess(success: ResVoid) {
                    LogTracer.i { "$NAME -> SessionFunctions::sdkRequestEncrypt() -> Success -> ${success.rawValue}" }
                    cont.resume(Unit)
                }

                override fun onFailure(failure: EnvelopeFailure) {
                    LogTracer.e { "$NAME -> SessionFunctions::sdkRequestEncrypt() -> Fail -> ${failure.responseValue}" }
                    cont.resumeWithException(PointHomeError.of(failure))
                }
            })
        }
    }

    /**
     * This overwrites exactly four values and leaves every other account field as it was.
     */
    fun loginDataSave(res: ResPointHomeToken) {
        PrefRepository.Account.userId = res.userID
        PrefRepository.Account.loginToken = res.token
        PrefRepository.Account.guestWhether = res.isGuest
        PointHomeSDK.sessionData.loginRaw = res.responseValue
    }

    /**
     * The account prefs are always cleared. loginRaw is replaced only when a response is given.
     * For example, the draw calls pass nothing, so loginRaw keeps its earlier value, while
     * webRequestSignUp passes its response, so the prefs are wiped but loginRaw takes the sign-up
     * responseValue.
     */
    fun loginDataClear(res: ResPointHomeToken? = null) {
        PrefRepository.Account.clear()
        res?.let { PointHomeSDK.sessionData.loginRaw = it.responseValue }
    }

    // endregion

    // region web page request
    suspend fun webRequestOnDraw(cont: String): String {
        // The continuation is named cont2 because cont is already the payload string.
        return suspendCancellableCoroutine { cont2 ->
            ApiSession.reqWebDraw(cont, object : IEnvelopeCallback<ResVoid> {
                override fun onSuccess(success: ResVoid) {
                    LogTracer.i { "$NAME -> SessionFunctions::webRequestOnDraw() -> Success -> ${success.rawValue}" }
                    loginDataClear()
                    // The responseValue is inserted without escaping. For example, a value of
                    // {"a":1} yields '{"success": true, "result": {"a":1}}', including the outer
                    // single quotes, so the result is well-formed only if responseValue is itself
                    // JSON text.
                    cont2.resume("'{\"success\": true, \"result\": ${success.responseValue}}'")
                }

                override fun onFailure(failure: EnvelopeFailure) {
                    LogTracer.e { "$NAME -> SessionFunctions::webRequestOnDraw() -> Fail -> ${failure.rawValue}" }
                    // A failure resumes normally with success set to false, so the web caller
                    // tells the outcomes apart only by reading the string.
                    cont2.resume("'{\"success\": false, \"result\": ${failure.responseValue}}'")
                }
            })
        }
    }

    suspend fun webRequestSignUp(cont: String): String {
        return suspendCancellableCoroutine { cont2 ->
            ApiSession.reqWebSignUp(cont, object : IEnvelopeCallback<ResPointHomeToken> {
                override fun onSuccess(success: ResPointHomeToken) {
                    LogTracer.i { "$NAME -> SessionFunctions::webRequestSignUp() -> Success -> ${success.rawValue}" }
                    // Sign-up clears the stored account but records the returned login response as
                    // loginRaw.
                    loginDataClear(success)
                    cont2.resume("'{\"success\": true, \"result\": ${success.responseValue}}'")
                }

                override fun onFailure(failure: EnvelopeFailure) {
                    LogTracer.e { "$NAME -> SessionFunctions::webRequestSignUp() -> Fail -> ${failure.rawValue}" }
                    cont2.resume("'{\"success\": false, \"result\": ${failure.responseValue}}'")
                }
            })
        }
    }

    suspend fun webRequestSignIn(cont: String): String {
        return suspendCancellableCoroutine { cont2 ->
            ApiSession.reqWebSignIn(cont, object : IEnvelopeCallback<ResPointHomeToken> {
                override fun onSuccess(success: ResPointHomeToken) {
                    LogTracer.i { "$NAME -> SessionFunctions::webRequestSignIn() -> Success -> ${success.rawValue}" }
                    // Sign-in stores the returned id, token, guest flag and raw response, just as
                    // sdkRequestSignIn does.
                    loginDataSave(success)
                    cont2.resume("'{\"success\": true, \"result\": ${success.responseValue}}'")
                }

                override fun onFailure(failure: EnvelopeFailure) {
                    LogTracer.e { "$NAME -> SessionFunctions::webRequestSignIn() -> Fail -> ${failure.rawValue}" }
                    cont2.resume("'{\"success\": false, \"result\": ${failure.responseValue}}'")
                }
            })
        }
    }
    // endregion
}
