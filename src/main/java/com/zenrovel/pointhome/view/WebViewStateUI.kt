/*
 * Hosts one WebView inside the bound layout. It serves app assets and resources through a local
 * asset loader, and page close requests come back through a callback. The WebView is built during
 * construction and requestStateUrl loads pages into it. onDestroy tears it down, after which loads
 * do nothing because the reference is null.
 */
package com.zenrovel.pointhome.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.webkit.WebViewAssetLoader
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.databinding.PhStateViewBinding
import com.zenrovel.pointhome.view.base.BaseFrameLayout

class WebViewStateUI(
    context: Context,
    attrs: AttributeSet? = null
) : BaseFrameLayout<PhStateViewBinding>(context, attrs) {
    /**
     * Called from the JavaScript bridge thread, which is not the main thread, so any UI work
     * inside it must be posted.
     */
    var closeRequest: (() -> Unit)? = null

    private var stateWebView: WebView? = null
    inner class PointHomeInterface {
        @JavascriptInterface
        fun postMessage(message: String) {
            // This is a plain substring check and the JSON is never parsed. Only messages holding
            // exactly "type":"close", with no spaces around the colon, trigger the callback, and
            // every other message is ignored.
            if (message.contains("\"type\":\"close\"")) {
                closeRequest?.invoke()
            }
        }
    }
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    private fun initContentWrapper(): WebView {
        LogTracer.d { "makeStateView is Call" }
        val stateWebView = WebView(context) // Webview 객체 생성

        WebView.setWebContentsDebuggingEnabled(PointHomeSDK.logTraceValue) // for debug purpose

        stateWebView.settings.javaScriptEnabled = true
        stateWebView.settings.allowFileAccess = true
        stateWebView.settings.allowContentAccess = true

        // Requests whose path starts with /assets/ or /res/ on the loader's default domain are
        // answered from the app's assets and resources. The builder's default domain applies
        // because none is set here.
        val assetLoader = WebViewAssetLoader.Builder().apply {
            addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(context))
            addPathHandler("/res/", WebViewAssetLoader.ResourcesPathHandler(context))
        }.build()

        stateWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                LogTracer.d { "makeStateView : onPageStarted for : $url" }
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Returning null for URLs the loader does not match lets WebView fetch them
                // normally.
                return assetLoader.shouldInterceptRequest(request.url)
            }

            // Older API levels call this string overload, so it routes to the same loader.
            @Deprecated("Deprecated in Java", ReplaceWith("assetLoader.shouldInterceptRequest(Uri.parse(url))", "android.net.Uri"))
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                return assetLoader.shouldInterceptRequest(Uri.parse(url))
            }
        }

        binding.root.addView(
            stateWebView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )

        // Page scripts reach postMessage through this object under the fixed name given here.
        stateWebView.addJavascriptInterface(PointHomeInterface(), "PointHome")
        return stateWebView
    }

    init {
        // Init blocks and property initializers run in declaration order, so the null initializer
        // above has already run and this assignment is kept.
        stateWebView = initContentWrapper()
    }

    fun onPause() {
    }

    fun onResumed() {
    }

    /**
     * Clearing the WebView's content and history before destroy stops the current page first.
     * Nulling the reference turns later requestStateUrl calls into no-ops.
     */
    fun onDestroy() {
        binding.root.removeAllViews()
        stateWebView?.removeAllViews()
        stateWebView?.loadUrl("about:blank")
        stateWebView?.clearHistory()
        stateWebView?.destroy()
        stateWebView = null
    }

    fun requestStateUrl(url: String) {
        LogTracer.d { "makeStateView :: requestStateUrl :  $url" }
        stateWebView?.loadUrl(url)
    }
}
