/*
 * Runs the startup checks before the SDK is used and reports them as one result. App settings are
 * fetched while one of three session paths runs: external-token encryption and profile, plain
 * sign-in, or a profile fetch with a sign-in fallback. The two outcomes are merged, failing if
 * either fails. A shared mutex serializes whole runs, and any exception that escapes becomes an
 * EXCEPTION error.
 */
package com.zenrovel.pointhome.statehelper

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.builder.PointHomeService
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.core.utils.error.PointHomeErrorUnit
import com.zenrovel.pointhome.network.entity.AppDataStore
import com.zenrovel.pointhome.network.entity.ProfileFunctions
import com.zenrovel.pointhome.network.entity.SessionFunctions
import com.zenrovel.pointhome.repository.PrefRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal object PointHomeDataValidate {
    /**
     * Held for the whole collection, so a second caller waits until the first merged result has
     * been emitted downstream.
     */
    private val mutex = Mutex()

    suspend fun handleResultRequests(): Flow<RequestResult> = flow {
        mutex.withLock {
            // Each inner flow emits exactly once, so combine yields a single merged value after
            // both requests finish.
            emitAll(combine(flow { emit(appSettingRequest()) }, flow {
                // The external-token path wins even when login looks needed; isNeededLogin is only
                // consulted otherwise.
                if (PointHomeSDK.needExternalToken) {
                    emit(externalDataValidateRequest())
                } else if (isNeededLogin()) {
                    emit(signInRequest())
                } else {
                    emit(dataValidateRequest())
                }
            }) { commonResult, dataValidateResult ->
                if (commonResult.isSuccess && dataValidateResult.isSuccess) {
                    RequestResult(isSuccess = true)
                } else {
                    // When both fail, the app-settings error is reported and the session error is
                    // dropped.
                    RequestResult(isSuccess = false, error = commonResult.error ?: dataValidateResult.error)
                }
            })
        }
    }.catch {
        // Reached by exceptions other than PointHomeError, which the request helpers do not catch.
        emit(RequestResult(isSuccess = false, PointHomeError.of(PointHomeErrorUnit.EXCEPTION)))
    }

    private suspend fun appSettingRequest(): RequestResult = withContext(Dispatchers.IO) {
        try {
            // Only PointHomeError becomes a failed result here; any other exception propagates to
            // the outer catch.
            AppDataStore.requestAppSettings()
            LogTracer.i {
                """
                    |AppSettingResult ::
                    |page : ${PointHomeSDK.serviceData.startPage}
                    |isChanneling : ${PointHomeSDK.sessionData.isChanneling}
                """.trimMargin()
            }
            RequestResult(isSuccess = true)
        } catch (e: PointHomeError) {
            RequestResult(isSuccess = false, e)
        }
    }

    /**
     * Any exception from the profile fetch, not only PointHomeError, triggers a sign-in; the
     * sign-in's own result decides success.
     */
    private suspend fun dataValidateRequest(): RequestResult = withContext(Dispatchers.IO) {
        try {
            ProfileFunctions.sdkRequestProfile(arrayOf(PointHomeService.Resource.PROFILE))
            RequestResult(isSuccess = true)
        } catch (e: Exception) {
            // 프로필 요청이 실패한 경우 로그인 요청
            try {
                SessionFunctions.sdkRequestSignIn()
                RequestResult(isSuccess = true)
            } catch (e: PointHomeError) {
                RequestResult(isSuccess = false, e)
            }
        }
    }

    private suspend fun externalDataValidateRequest(): RequestResult = withContext(Dispatchers.IO) {
        try {
            // The encryption step and the profile step are checked independently, so one call may
            // run both, in this order.
            val accountData = PrefRepository.Account
            // 토큰이 없다면 로그인 요청
            if (accountData.loginToken.isEmpty()) {
                SessionFunctions.sdkRequestEncrypt(accountData.userKey, accountData.externalToken)
            }
            // 암호화된 데이터가 없다면
            if (PointHomeSDK.sessionData.loginRaw.isEmpty()) {
                ProfileFunctions.sdkRequestProfile(arrayOf(PointHomeService.Resource.PROFILE))
            }
            RequestResult(isSuccess = true)
        } catch (e: PointHomeError) {
            RequestResult(isSuccess = false, e)
        }
    }

    private suspend fun signInRequest(): RequestResult = withContext(Dispatchers.IO) {
        try {
            SessionFunctions.sdkRequestSignIn()
            RequestResult(isSuccess = true)
        } catch (e: PointHomeError) {
            RequestResult(isSuccess = false, e)
        }
    }

    /**
     * Has a side effect: a changed app ID is written back, so a repeat call sees no change.
     * Example: stored "A", service "B" gives true and stores "B"; the next call returns true only
     * if the login token is empty.
     */
    internal fun isNeededLogin(): Boolean {
        var accountInfoChanged = false
        if (PointHomeSDK.serviceData.appID != PrefRepository.AppInfo.appId || PrefRepository.AppInfo.appId.isEmpty()) {
            accountInfoChanged = true
            LogTracer.w {
                """
                    |PointHomeSDK :: AppID is Changed
                    |beforeAppID : ${PrefRepository.AppInfo.appId}
                    |newAppID : ${PointHomeSDK.serviceData.appID}
                """.trimMargin()
            }
            PrefRepository.AppInfo.appId = PointHomeSDK.serviceData.appID
        }

        return PrefRepository.Account.loginToken.isEmpty() || accountInfoChanged
    }

    /**
     * Failure results carry the error; success results leave it null.
     */
    data class RequestResult(
        val isSuccess: Boolean,
        val error: PointHomeError? = null
    )
}
