package com.zenrovel.pointhome.core.network

import com.zenrovel.pointhome.core.utils.LogTracer
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import javax.net.ssl.SSLHandshakeException
import org.json.JSONObject

/**
 * One HTTP call (after cashblock's XrayTask): POST and PUT send the bodies as JSON, GET and DELETE
 * as a query string. Runs on the caller's thread (Envelope.enqueue is already on IO).
 */
internal class EnvelopeTask<T : EnvelopeSuccess>(
    private val method: Envelope.MethodType,
    private val url: String,
    private val headers: HashMap<String, String>,
    private val bodies: HashMap<String, Any>?,
    private val responseClass: Class<T>
) {
    private fun queryString(): String = bodies.orEmpty().entries.joinToString("&") {
        "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value.toString(), "UTF-8")}"
    }

    private fun failure(status: Int, message: String, body: String = ""): EnvelopeFailure {
        // the body's own "message" wins; a body that is not JSON is wrapped so it stays JSON text
        val json = try {
            JSONObject(body)
        } catch (e: Exception) {
            null
        }
        val serverMessage = json?.optString("message", message) ?: message
        return EnvelopeFailure(status, serverMessage, body, json?.toString() ?: JSONObject().put("message", message).toString())
    }

    fun execute(callback: IEnvelopeCallback<T>) {
        var connection: HttpURLConnection? = null
        val result: Any = try {
            val withBody = method == Envelope.MethodType.POST || method == Envelope.MethodType.PUT
            val query = if (withBody) "" else queryString()
            connection = URL(if (query.isEmpty()) url else "$url?$query").openConnection() as HttpURLConnection
            connection.useCaches = false
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            connection.requestMethod = method.value
            headers.forEach { connection.setRequestProperty(it.key, it.value) }
            connection.setRequestProperty("Content-type", "application/json; charset=utf-8")
            if (withBody) {
                connection.doOutput = true
                OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use {
                    it.write(JSONObject(bodies.orEmpty() as Map<*, *>).toString())
                }
            }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            LogTracer.d { "EnvelopeTask -> ${method.value} $url -> $status $body" }
            when {
                status !in 200..299 -> failure(status, "HTTP $status", body)
                body.isEmpty() -> failure(status, Envelope.FAILURE_BODY_EMPTY)
                else -> try {
                    responseClass.getDeclaredConstructor().newInstance().apply {
                        rawValue = body
                        responseValue = body
                        makeBody(body)
                    }
                } catch (e: Exception) {
                    failure(status, Envelope.FAILURE_PARSING, body)
                }
            }
        } catch (e: UnknownHostException) {
            failure(0, Envelope.FAILURE_HOST_UNKNOWN)
        } catch (e: MalformedURLException) {
            failure(0, Envelope.FAILURE_MALFORMED_URL)
        } catch (e: SocketTimeoutException) {
            failure(0, Envelope.FAILURE_SOCKET_TIMEOUT)
        } catch (e: SSLHandshakeException) {
            failure(0, Envelope.FAILURE_SSL_HANDSHAKE)
        } catch (e: IOException) {
            failure(0, Envelope.FAILURE_IO)
        } catch (e: Exception) {
            failure(0, Envelope.FAILURE_UNKNOWN)
        } finally {
            connection?.disconnect()
        }
        @Suppress("UNCHECKED_CAST")
        if (result is EnvelopeFailure) callback.onFailure(result) else callback.onSuccess(result as T)
    }
}
