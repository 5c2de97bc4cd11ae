/*
 * Builds a new WebView on each call, configured for JavaScript, DOM storage, a wide viewport and
 * no caching, and routes its page events to an OnWebViewListener. A finished page reports its
 * non-null URL through loadFinish. Load failures report an error code through httpError, from
 * either the legacy or the request-based error callback, while HTTP status errors are only logged.
 * SDK tokens are appended to the device's default user agent.
 */
package com.zenrovel.pointhome.webview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.LogTracer

object WebViewFactory {
    /**
     * Prefix for every log line written by this factory.
     */
    const val NAME = "WebViewFactory"

    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView(context: Context, listener: OnWebViewListener): WebView {
        return WebView(context).apply {
            settings.apply {
                javaScriptEnabled = true
                builtInZoomControls = false
                loadWithOverviewMode = true
                useWideViewPort = true
                displayZoomControls = false
            }
            // This is a static, process-wide switch, so the SDK log flag turns debugging on or off
            // for every WebView in the app, not only this one.
            WebView.setWebContentsDebuggingEnabled(PointHomeSDK.logTraceValue) // for debug purpose
            settings.apply {
                databaseEnabled = true
                domStorageEnabled = true // 웹뷰가 주소에서 로컬 저장소 를 사용할 수 있도록 설정
                allowFileAccess = true
                allowContentAccess = true
                javaScriptCanOpenWindowsAutomatically = true
                mediaPlaybackRequiresUserGesture = false
                setSupportMultipleWindows(true)
                // LOAD_NO_CACHE sends every load to the network instead of using cached copies.
                cacheMode = WebSettings.LOAD_NO_CACHE
            }
            webViewClient = object : WebViewClient() {
                // Returning false keeps each navigation inside this WebView rather than handing it
                // to another app.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // 웹뷰 내에서 새로운 URL 로딩을 허용
                    return false
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    LogTracer.d { "$NAME :: onPageFinished for : $url" }
                    // A null URL is skipped, so the listener only ever receives a non-null string.
                    if (url != null) {
                        listener.loadFinish(url)
                    }
                    super.onPageFinished(view, url)
                }

                // The request-based override below does not call super, so WebView reaches this
                // one only below API 23. There it forwards each reported error code to the
                // listener.
                @Deprecated("Deprecated in Java")
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    LogTracer.e { "$NAME :: onReceivedError : $errorCode" }
                    listener.httpError(errorCode)
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    LogTracer.d { "$NAME : onPageStarted for : $url" }
                    super.onPageStarted(view, url, favicon)
                }

                // HTTP status errors such as 404 or 500 are only logged, and the listener is never
                // told about them.
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    LogTracer.e { "$NAME :: onReceivedHttpError : ${errorResponse?.statusCode}" }
                    super.onReceivedHttpError(view, request, errorResponse)
                }

                // 에러 처리에 대한 메서드 오버라이딩
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    // The listener gets only main-frame errors; subresource failures are just logged.
                    if (error != null && request?.isForMainFrame == true) {
                        listener.httpError(error.errorCode)
                    }

                    // This branch only picks the log text. A main-frame error was already passed to
                    // the listener above, whatever the API level.
                    val errorMessage = if (Build.VERSION.SDK_INT > 23) {
                        when (error?.errorCode) {
                            ERROR_AUTHENTICATION -> "Authentication error"
                            ERROR_BAD_URL -> "Bad URL error"
                            ERROR_CONNECT -> "Connection error"
                            ERROR_FAILED_SSL_HANDSHAKE -> "SSL Handshake failed"
                            ERROR_HOST_LOOKUP -> {
                                // This also runs for host lookup failures on subresources, so a
                                // single failed image host halts the whole page load.
                                view?.stopLoading()
                                "Host lookup error"
                            }

                            ERROR_IO -> "I/O error"
                            ERROR_PROXY_AUTHENTICATION -> "Proxy authentication error"
                            ERROR_REDIRECT_LOOP -> "Redirect loop error"
                            ERROR_TIMEOUT -> "Timeout error"
                            ERROR_TOO_MANY_REQUESTS -> "Too many requests error"
                            ERROR_UNKNOWN -> "Unknown error"
                            ERROR_UNSUPPORTED_AUTH_SCHEME -> "Unsupported auth scheme error"
                            ERROR_UNSUPPORTED_SCHEME -> "Unsupported scheme error"
                            else -> "Error not categorized"
                        }
                    } else {
                        "This Device SDK Under 23"
                    }

                    LogTracer.e { "$NAME :: onReceivedError : $errorMessage, ${error?.errorCode}" }
                }
            }
            // The tokens are appended after the device default, so the original string stays in
            // front. This runs once per created WebView, so the tokens are not repeated.
            settings.userAgentString =
                "${settings.userAgentString} NativeSDK/1.3.1.84 PointHome/1.4.0"
            // Disables the overscroll glow or stretch effect at the content edges.
            overScrollMode = WebView.OVER_SCROLL_NEVER
            LogTracer.d { "$NAME :: UserAgentInfo : ${this.settings.userAgentString}" }
        }
    }
}
