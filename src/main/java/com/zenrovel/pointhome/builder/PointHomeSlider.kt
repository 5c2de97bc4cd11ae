package com.zenrovel.pointhome.builder

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.advertise.BannerADView
import com.zenrovel.pointhome.builder.websdk.ZenrovelWebSdkBridge
import com.zenrovel.pointhome.button.FloatingButtonLayout
import com.zenrovel.pointhome.core.eventbus.Event
import com.zenrovel.pointhome.core.eventbus.EventBusModule
import com.zenrovel.pointhome.core.eventbus.JsEvent
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.putResultAndCallback
import com.zenrovel.pointhome.databinding.PhBottomSheetNetworkErrorPopupBinding
import com.zenrovel.pointhome.databinding.PhDashboardContentViewBinding
import com.zenrovel.pointhome.repository.PrefRepository
import com.zenrovel.pointhome.webview.OnWebViewListener
import com.zenrovel.pointhome.webview.WebViewFactory
import com.zenrovel.pointhome.webview.js.JsBridgeInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 플로팅 캐시버튼과, 버튼을 누르면 열리는 PointHome 웹 페이지 (시트) 를 가진다.
 * The page talks to the SDK through JsBridgeInterface ("PointHome") and ZenrovelWebSdkBridge;
 * what it asks of the screen (close, ads, session end) arrives on the bridge's event bus.
 */
class PointHomeSlider internal constructor(
    private val activity: Activity,
    private val slideHeight: SlideHeight
) {
    /**
     * Share of the screen height the open page takes.
     */
    enum class SlideHeight(val ratio: Float) {
        DEFAULT(0.9f)
    }

    companion object {
        const val BRIDGE_NAME = "PointHome"
    }

    private val floatingButton = FloatingButtonLayout(activity)
    private val scope = CoroutineScope(Dispatchers.Main)
    private var dashboard: PhDashboardContentViewBinding? = null
    private var webView: WebView? = null
    private var jsBridge: JsBridgeInterface? = null
    private var bannerView: BannerADView? = null
    private var eventJob: Job? = null

    internal fun build(callback: IBuilderCallback) {
        activity.addContentView(floatingButton, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        floatingButton.onInitError = { callback.onBuildFailed(it) }
        floatingButton.setOnClickListener { open() }
        scope.launch {
            EventBusModule.jsEventBusBehavior().events.collect {
                if (it is JsEvent.SendIframeEvent) jsBridge?.sendHostAppMessage(it.message)
            }
        }
        floatingButton.floatingButtonShow { callback.onBuildCompleted(this) }
    }

    @SuppressLint("JavascriptInterface")
    private fun open() {
        if (dashboard != null) return
        PointHomeSDK.caller = PointHomeSDK.CallResource.BUTTON
        val binding = PhDashboardContentViewBinding.inflate(activity.layoutInflater)
        val web = WebViewFactory.createWebView(activity, object : OnWebViewListener {
            override fun loadFinish(url: String) {
                LogTracer.d { "PointHomeSlider -> loadFinish -> $url" }
            }

            override fun httpError(errorCode: Int) = showNetworkError(binding)
        })
        val bridge = JsBridgeInterface(web)
        web.addJavascriptInterface(bridge, BRIDGE_NAME)
        web.addJavascriptInterface(ZenrovelWebSdkBridge(activity, web), ZenrovelWebSdkBridge.INTERFACE_NAME)
        binding.phContentContainer.addView(web, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        binding.phContentContainer.layoutParams.height = (activity.resources.displayMetrics.heightPixels * slideHeight.ratio).toInt()
        val banner = BannerADView(activity).apply {
            onAdLoaded = { bridge.sendCallbackMessage(JSONObject().putResultAndCallback("'{\"success\": true}'", it)) }
            onAdFailed = { bridge.sendCallbackMessage(JSONObject().putResultAndCallback("'{\"success\": false}'", it)) }
            onAdClicked = { bridge.sendOnclickMessage(JSONObject.quote(it)) }
        }
        binding.root.addView(banner, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.addContentView(binding.root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        dashboard = binding
        webView = web
        jsBridge = bridge
        bannerView = banner
        // the bus keeps no events: collect before the page can send any
        eventJob = scope.launch { bridge.clientEventBus.events.collect { onEvent(it) } }
        web.loadUrl(PointHomeSDK.serviceData.startPage)
    }

    private fun onEvent(event: Event) {
        LogTracer.d { "PointHomeSlider -> onEvent -> $event" }
        when (event) {
            is Event.Main -> close()
            // the session ended: sign in again when the button shows
            is Event.Expire -> {
                PrefRepository.Account.clear()
                close()
            }
            is Event.Banner -> bannerView?.loadAd(event.adSetting, event.callback)
            is Event.BannerClose -> {
                bannerView?.closeBanner()
                jsBridge?.sendCallbackMessage(JSONObject().putResultAndCallback("'{\"success\": true}'", event.callback))
            }
            // no native or interstitial ad loader is in the SDK: the page gets the banner's "no ad"
            is Event.Native -> bannerView?.onAdFailed?.invoke(event.callback)
            is Event.LoadNative -> bannerView?.onAdFailed?.invoke(event.callback)
            is Event.Interstitial -> bannerView?.onAdFailed?.invoke(event.callback)
            is Event.InterstitialReward -> bannerView?.onAdFailed?.invoke(event.callback)
            else -> LogTracer.w { "PointHomeSlider -> not handled -> $event" }
        }
    }

    private fun showNetworkError(binding: PhDashboardContentViewBinding) {
        val popup = PhBottomSheetNetworkErrorPopupBinding.inflate(activity.layoutInflater, binding.phContentContainer, true)
        popup.netErrorClose.setOnClickListener { close() }
    }

    private fun close() {
        eventJob?.cancel()
        bannerView?.onDestroy()
        jsBridge?.onDestroy()
        dashboard?.root?.let { (it.parent as? ViewGroup)?.removeView(it) }
        webView?.destroy()
        dashboard = null
        webView = null
        jsBridge = null
        bannerView = null
        floatingButton.floatingButtonShow()
    }
}
