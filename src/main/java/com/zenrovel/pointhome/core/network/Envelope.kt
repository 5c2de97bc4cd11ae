/*
 * Describes one HTTP call and runs it in the background. enqueue resolves the host from Settings,
 * either a configured server host or an environment-specific subdomain, and appends requestUrl. It
 * builds headers from SDK service data, device info and the chosen auth scheme, then hands
 * everything to EnvelopeTask, which reports to the callback. The FAILURE_* constants name the
 * kinds of failure as strings.
 */
package com.zenrovel.pointhome.core.network

import android.os.Build
import android.util.Base64
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.repository.PrefRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Envelope(
    private val apiType: BaseServerUrlValue,
    private val requestMethod: MethodType,
    private val requestUrl: String,
    private val acceptVersion: String,
    private val contentType: String = "application/json",
    private val authType: AuthorizationType? = null,
    private val argsHeader: HashMap<String, String>? = null,
    private val argsBody: HashMap<String, Any>? = null
) {

    // region [Property]
    enum class BaseServerUrlValue(val value: String) {
        /**
         * Each %s takes an environment suffix such as "-dev", which makeNetworkRequest fills in.
         */
        APPLICATION("application%s.service.example"),
        CONTENT("content%s.service.example"),
        ADVERTISE("advertisement%s.service.example"),
        ACCOUNT("account%s.service.example")
    }

    enum class MethodType(val value: String) {
        GET("GET"),
        POST("POST"),
        PUT("PUT"),
        DELETE("DELETE")
    }

    enum class AuthorizationType(val value: String) {
        BASIC("basic"),
        BEARER("bearer")
    }

    enum class EncodeType(val value: String) {
        UTF8("UTF-8")
    }

    enum class FailureType {
        ERROR,
        UNAUTHENTICATED,
        FORBIDDEN,
        INSPECTION
    }

    companion object {
        internal const val FAILURE_BODY_EMPTY = "envelope-failure:body-empty"
        internal const val FAILURE_HOST_UNKNOWN = "envelope-failure:host-unknown"
        internal const val FAILURE_IO = "envelope-failure:io"
        internal const val FAILURE_MALFORMED_URL = "envelope-failure:malformed-url"
        internal const val FAILURE_PARSING = "envelope-failure:parsing"
        internal const val FAILURE_SOCKET_TIMEOUT = "envelope-failure:socket-timeout"
        internal const val FAILURE_SSL_HANDSHAKE = "envelope-failure:ssl-handshake"
        internal const val FAILURE_UNKNOWN = "envelope-failure:unknown"
        internal const val FAILURE_INSPECTION = "envelope-failure:inspection"
        internal const val FAILURE_UNAUTHENTICATED = "envelope-failure:unauthenticated"
        internal const val FAILURE_FORBIDDEN = "envelope-failure:forbidden"
    }
    // endregion

    // region [Functions]
    private fun makeHeaders(): HashMap<String, String> {
        // Default headers are rebuilt on every call, so changes to service data or the login token
        // apply to the next request.
        val headers: HashMap<String, String> = hashMapOf(
            "x-service-id" to PointHomeSDK.serviceData.appID,
            "x-device-os" to "android",
            "x-device-os-version" to Build.VERSION.SDK_INT.toString(),
            "x-device-model" to "${Build.MANUFACTURER}:${Build.MODEL}",
            "x-device-market" to "googleplay",
            "x-device-id" to PointHomeSDK.androidID,
            "x-sdk-version" to "1.3.1.84",
            "x-pointhome-version" to "1.0.0",
            "accept-version" to acceptVersion
        )

        when (authType) {
            // Basic auth sends "basic " plus the Base64 of "appID:appSecret" in UTF-8; NO_WRAP
            // keeps line breaks out of the encoded value, since they would break the header.
            AuthorizationType.BASIC ->
                with("${PointHomeSDK.serviceData.appID}:${PointHomeSDK.serviceData.appSecret}") {
                    val encodeValue = Base64.encodeToString(
                        this.toByteArray(charset(EncodeType.UTF8.value)), Base64.NO_WRAP
                    )
                    headers["Authorization"] = "${AuthorizationType.BASIC.value} $encodeValue"
                }
            AuthorizationType.BEARER ->
                headers["Authorization"] = "${AuthorizationType.BEARER.value} ${PrefRepository.Account.loginToken}"
            else -> {}
        }
        // These are applied last, so caller headers replace defaults that have the same key,
        // including Authorization. Keys match case-sensitively.
        argsHeader?.also { headers.putAll(it) }

        return headers
    }

    private fun makeNetworkRequest(apiType: BaseServerUrlValue): String {
        // A host set in the manifest serves every api under its own path, e.g. "<host>/content".
        Settings.serverHost?.let { return "$it/${apiType.name.lowercase()}" }
        // Only DEV uses plain http; QA, STAGE and LIVE use https.
        val protocol: String = (if (Settings.property.environmentType == BehaviorEnvironmentType.DEV) "http://" else "https://")
        val url: String = apiType.value
        return when (Settings.property.environmentType) {
            BehaviorEnvironmentType.DEV -> protocol.plus(url.format("-dev", requestUrl))
            BehaviorEnvironmentType.QA -> protocol.plus(url.format("-test", requestUrl))
            BehaviorEnvironmentType.STAGE -> protocol.plus(url.format("-stage", requestUrl))
            BehaviorEnvironmentType.LIVE -> protocol.plus(url.format("", requestUrl))
        }
    }
    // endregion

    // region [Task]
    fun <T : EnvelopeSuccess> enqueue(responseClass: Class<T>, callback: IEnvelopeCallback<T>) {
        // Each call starts a new coroutine on the IO dispatcher and returns at once, so the
        // request runs off the caller's thread.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Headers are built inside the coroutine, so PointHomeSDK values are read on the
                // IO thread at send time.
                EnvelopeTask(
                    method = requestMethod,
                    url = makeNetworkRequest(this@Envelope.apiType).plus(this@Envelope.requestUrl),
                    headers = makeHeaders(),
                    bodies = argsBody,
                    responseClass = responseClass
                ).execute(callback)
            } catch (e: Exception) {
                // Exceptions from building or running the task are only logged here; nothing is
                // passed to the callback from this block.
                LogTracer.e { "Envelope -> enqueue -> exception: ${e.message}" }
            }
        }
    }
    // endregion
}
