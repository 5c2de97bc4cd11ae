/*
 * Sends one HTTPS request built from an XrayRequest and reports the outcome through the response
 * callback. execute rejects an unsupported method at once and otherwise starts
 * RequestCoroutineTask. Its doInBackground opens the connection via createURLConnection, which
 * puts parameters in the query string or in a JSON body depending on the method, and reads the
 * status and body into a TaskResult that onPostExecute logs and turns into XrayResponse.Success
 * for 2xx or XrayResponse.Failure otherwise. xrayMethod and connectionUrl are lazy, so each
 * instance resolves them once, and network errors become failure messages rather than propagating.
 */
package com.zenrovel.cashblock.business.data.behavior.basement.network

import com.zenrovel.cashblock.business.data.behavior.basement.Settings
import com.zenrovel.cashblock.domain.support.task.CoroutineTask
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException
import org.json.JSONObject

/**
 * Every outcome reaches the caller only through response; for an unsupported method it is called
 * synchronously inside execute.
 */
internal class XrayTask(
    private val request: XrayRequest,
    private val response: (XrayResponse) -> Unit
) {
    // region 내부 사용 변수
    private val xrayMethod: XrayMethod by lazy {
        // execute treats NONE as unsupported and never opens a connection for it.
        XrayMethod.of(request.requestMethod)
    }

    private val connectionUrl: URL by lazy {
        // An invalid URL throws on first read inside createURLConnection, whose catch logs it and
        // returns null.
        URL(this@XrayTask.createConnectionUrl())
    }

    private fun createConnectionUrl(): String = when (this@XrayTask.xrayMethod) {
        XrayMethod.POST, XrayMethod.PUT -> request.requestUrl
        else -> {
            val queryString = this@XrayTask.createQueryString()
            if (queryString.isNotEmpty()) "${request.requestUrl}?$queryString" else request.requestUrl
        }
    }

    /**
     * Builds "k=v&k=v" in the map's iteration order, e.g. {a: 1, b: "c&d"} gives "a=1&b=c%26d";
     * returns "" when requestBody is null or empty.
     */
    private fun createQueryString(): String {
        var result = ""
        try {
            request.requestBody?.let { parameters ->
                val builder = StringBuilder()
                parameters.forEach { entry ->
                    val key = try {
                        URLEncoder.encode(entry.key, "UTF-8")
                    } catch (e: Exception) {
                        ""
                    }
                    val value = entry.value.toString()
                    // A pair whose key is empty or fails to encode is dropped entirely, value
                    // included.
                    if (key.isNotEmpty()) {
                        // The separator goes only between pairs, so there is no leading or
                        // trailing "&".
                        if (builder.isNotEmpty()) {
                            builder.append("&")
                        }
                        builder.append(
                            try {
                                URLEncoder.encode(entry.key, "UTF-8")
                            } catch (e: Exception) {
                                ""
                            }
                        )
                            .append('=')
                            .append(
                                try {
                                    URLEncoder.encode(value, "UTF-8")
                                } catch (e: Exception) {
                                    ""
                                }
                            )
                    }
                }
                result = builder.toString()
            }
        } catch (e: Exception) {
        }
        return result
    }

    private fun createURLConnection(): HttpsURLConnection? {
        return try {
            // The cast fails for a plain http URL, and the catch below then returns null.
            val connection = connectionUrl.openConnection() as HttpsURLConnection
            connection.useCaches = false
            // Connect and read timeouts are both 30 seconds; hitting either one surfaces as
            // SocketTimeoutException in doInBackground.
            connection.connectTimeout = 30000
            connection.readTimeout = 30000
            connection.requestMethod = this@XrayTask.xrayMethod.value
            val requestHeaders = request.requestHeaders
            // Caller headers are applied first, so the Content-type set below replaces a caller
            // header of the same name.
            requestHeaders?.forEach { entry ->
                connection.setRequestProperty(entry.key, entry.value)
            }
            when (xrayMethod) {
                XrayMethod.POST, XrayMethod.PUT -> {
                    connection.setRequestProperty("Content-type", ContentTypeValue)
                    connection.doInput = true
                    connection.doOutput = true
                    // The body is written here, before doInBackground reads the response code, so
                    // the request is fully sent first; e.g. {a: 1} is sent as {"a":1}.
                    val jsonBodyString = this@XrayTask.makeJSONBodyString()
                    if (jsonBodyString.isNotEmpty()) {
                        val writer = OutputStreamWriter(connection.outputStream)
                        writer.write(jsonBodyString)
                        writer.flush()
                        // Closing the writer ends the request body.
                        writer.close()
                    }
                    connection
                }

                // GET and DELETE send no body; their parameters already went into the URL.
                XrayMethod.GET, XrayMethod.DELETE -> {
                    connection.setRequestProperty("Content-type", ContentTypeValue)
                    connection.doInput = true
                    connection
                }

                else -> connection
            }
        } catch (exception: Exception) {
            // A null return makes doInBackground report "Unknown: connection is null" with
            // response code 0, which onPostExecute treats as a failure.
            Settings.pixel.error(exception, SourceName) { "createURLConnection -> Exception" }
            null
        }
    }
    // endregion

    // region 로깅 처리
    private fun logException(responseCode: Int, responseBody: String, exception: Exception) {
        // runCatching keeps a failure while building or emitting the log from escaping into
        // onPostExecute; that failure is logged on its own.
        runCatching {
            Settings.pixel.error(exception, SourceName) {
                """
                onPostExecute -> Exception {
                |   requestUrl: ${this@XrayTask.xrayMethod.value}#${request.requestUrl},
                |   requestHeader: ${request.requestHeaders?.toString()},
                |   requestBody: ${request.requestBody?.toString()},
                |   responseCode: $responseCode,
                |   responseBody: $responseBody,
                |   exception: ${exception.message}
                }
                """.trimIndent()
            }
        }.onFailure {
            Settings.pixel.error(it, SourceName) { "logException -> runCatching::onFailure" }
        }
    }

    private fun logFailure(responseCode: Int, responseBody: String) {
        runCatching {
            // No exception exists here: the failure is an HTTP status outside 2xx or an error
            // recorded in TaskResult.
            Settings.pixel.error(message = SourceName) {
                """
                onPostExecute -> Failure {
                |   requestUrl: ${this@XrayTask.xrayMethod.value}#${request.requestUrl},
                |   requestHeader: ${request.requestHeaders?.toString()},
                |   requestBody: ${request.requestBody?.toString()},
                |   responseCode: $responseCode,
                |   responseBody: $responseBody
                }
                """.trimIndent()
            }
        }.onFailure {
            Settings.pixel.error(it, SourceName) { "logFailure -> runCatching::onFailure" }
        }
    }

    private fun logSuccess(responseCode: Int, responseBody: String) {
        runCatching {
            // Logged at info level; the two other log methods log at error level.
            Settings.pixel.info(message = SourceName) {
                """
                onPostExecute -> Success {
                |   requestUrl: ${this@XrayTask.xrayMethod.value}#${request.requestUrl},
                |   requestHeader: ${request.requestHeaders?.toString()},
                |   requestBody: ${request.requestBody?.toString()},
                |   responseCode: $responseCode,
                |   responseBody: $responseBody
                }
                """.trimIndent()
            }
        }.onFailure {
            Settings.pixel.error(it, SourceName) { "logSuccess -> runCatching::onFailure" }
        }
    }
    // endregion

    @Suppress("LongLine")
    private fun makeJSONBodyString(): String {
        // Defaults to "{}" when requestBody is null, so a POST or PUT without parameters still
        // sends an empty JSON object.
        var result = "{}"
        request.requestBody?.let { parameters ->
            val jsonParams: JSONObject = JSONObject()
            parameters.forEach { entry -> jsonParams.put(entry.key, entry.value) }
            result = jsonParams.toString()
        }
        return result
    }

    private fun onHandleFailure(failure: XrayResponse.Failure) {
        // onHandleFailure and onHandleResponse both forward to the same callback; only the
        // XrayResponse subtype differs.
        response.invoke(failure)
    }

    private fun onHandleResponse(success: XrayResponse.Success) {
        response.invoke(success)
    }

    fun execute() {
        when (xrayMethod) {
            XrayMethod.NONE -> {
                Settings.pixel.error(message = SourceName) { "execute -> not support 'http method'" }
                // -9999 marks this locally made failure, which never reached the network.
                this@XrayTask.onHandleFailure(XrayResponse.Failure(-9999, message = "not support 'http method'"))
            }

            else -> {
                runCatching {
                    // If starting the task throws, the error is only logged and response is never
                    // called.
                    RequestCoroutineTask().execute()
                }.onFailure {
                    Settings.pixel.error(it, SourceName) { "execute -> runCatching::onFailure" }
                }
            }
        }
    }

    /**
     * An inner class, so it can reach the outer request, helpers and callback.
     */
    internal inner class RequestCoroutineTask : CoroutineTask<Void, RequestCoroutineTask.TaskResult>() {

        /**
         * Parses an error body for Failure.data; a non-JSON or empty body gives null and a log
         * entry.
         */
        private fun makeResponseFailure(responseBody: String): JSONObject? = try {
            JSONObject(responseBody)
        } catch (exception: Exception) {
            Settings.pixel.error(exception, SourceName) { "makeResponseFailure -> Exception" }
            null
        }

        override fun doInBackground(vararg params: Void?): TaskResult {
            val result = TaskResult()
            var urlConnection: HttpsURLConnection? = null
            try {
                urlConnection = this@XrayTask.createURLConnection()
                urlConnection?.let { connection ->
                    val responseCode = connection.responseCode
                    // Status 2xx is read from inputStream, anything else from errorStream; a null
                    // errorStream makes the reader constructor throw, which the generic catch
                    // records.
                    val reader = if (responseCode in 200..299) {
                        BufferedReader(InputStreamReader(connection.inputStream))
                    } else {
                        BufferedReader(InputStreamReader(connection.errorStream))
                    }
                    val buffer = StringBuffer()
                    // forEachLine drops line terminators, so a multi-line body is joined without
                    // newlines.
                    reader.forEachLine { buffer.append(it) }
                    reader.close()
                    // The fields are set only after the whole body is read, so a failed read
                    // leaves code 0 and an empty body.
                    result.responseCode = responseCode
                    result.responseBody = buffer.toString()
                    result.responseHeaders = connection.headerFields
                } ?: run {
                    result.failureMessage = "Unknown: connection is null"
                }
            } catch (e: SSLHandshakeException) {
                result.failureMessage = "SSLHandshakeException: ${e.message}"
            } catch (e: MalformedURLException) {
                result.failureMessage = "MalformedURLException: ${e.message}"
            } catch (e: SocketTimeoutException) {
                result.failureMessage = "SocketTimeoutException: ${e.message}"
            } catch (e: IOException) {
                // 2000 lies outside 200..299, so an I/O error is reported as a Failure carrying
                // this code.
                result.responseCode = 2000
                result.failureMessage = "IOException: ${e.message}"
            } catch (e: Exception) {
                result.failureMessage = "Exception: ${e.message}"
            } finally {
                // The connection is released whether the request succeeded or threw.
                urlConnection?.disconnect()
            }
            return result
        }

        /**
         * Only 200..299 counts as success; 0, 2000 and HTTP errors all become Failure, e.g. a 404
         * with body {"e":1} gives Failure(404, null message, parsed JSON data).
         */
        override fun onPostExecute(result: TaskResult) = if (result.responseCode in 200..299) {
            this@XrayTask.logSuccess(responseCode = result.responseCode, responseBody = result.responseBody)
            this@XrayTask.onHandleResponse(
                XrayResponse.Success(
                    responseCode = result.responseCode,
                    responseBody = result.responseBody
                )
            )
        } else {
            this@XrayTask.logFailure(responseCode = result.responseCode, responseBody = result.responseBody)
            this@XrayTask.onHandleFailure(
                XrayResponse.Failure(
                    responseCode = result.responseCode,
                    message = result.failureMessage,
                    data = makeResponseFailure(result.responseBody)
                )
            )
        }

        // region 데이터 전송을 위한 내부 class
        inner class TaskResult {
            /**
             * 0 means no HTTP status was obtained.
             */
            var responseCode: Int = 0
            var responseBody: String = ""
            /**
             * Stays null when the server answered, since only the catches and the null-connection
             * case set it.
             */
            var failureMessage: String? = null
            var responseHeaders: Map<String, List<String>>? = null
        }
        // endregion
    }

    companion object {
        @Suppress("SpellCheckingInspection")
        const val ContentTypeValue = "application/json; charset=utf-8"
        /**
         * The tag passed with every log entry from this class.
         */
        const val SourceName = "XrayTask"
    }
}
