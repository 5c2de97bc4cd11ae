/*
 * Runs ad requests for one placement. requestAD checks the weak context and the age gate, destroys
 * any existing NativeLoader, builds a new one and starts its load. The loader reports back through
 * NativeLoaderCallback. Clicks, impressions and loaded views are relayed to NativeCallback only
 * while the context still resolves, and each loader failure becomes either BLOCKED or
 * NOT_EXISTS_AD. onPause, onResume and onDestroy are forwarded to the current loader, and any
 * exception they throw is caught and logged.
 */
package com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead

import android.content.Context
import android.view.View
import com.zenrovel.cashblock.library.component.adsvise.AdsviseSettings
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserError
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserErrorUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserNetworkUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AgeVerifier
import com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead.loader.NativeLoader
import com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead.loader.NativeLoaderCallback
import java.lang.ref.WeakReference

/**
 * Fronts a single NativeLoader for one placement and turns its results into NativeCallback events;
 * every request builds a new loader, and the previous one is destroyed first.
 */
class NativeAdsviser(
    private val context: Context,
    private val placementAppKey: String,
    private val placementId: String,
    private val nativeViewBuilder: NativeViewBuilder,
    private val ageVerifier: AgeVerifier,
    private val callback: NativeCallback,
) : NativeLoaderCallback {

    private val sourceName: String = "NativeAdsviser"
    /**
     * Every entry point checks this reference first. Once it resolves to null, requests and
     * relayed events are dropped without any callback.
     */
    private val weakContext: WeakReference<Context> = WeakReference(context)
    /**
     * Holds at most one loader. It is replaced on each request and set to null when a blocked
     * failure arrives, but onDestroy leaves it set.
     */
    private var currentLoader: NativeLoader? = null

    private fun requestNativeAd() {
        val context = weakContext.get() ?: return
        // The age gate runs before any loader work. An unverified user gets onNeedAgeVerification,
        // and the existing loader is left untouched.
        if (ageVerifier.isVerified().not()) {
            callback.onNeedAgeVerification()
            return
        }
        // The old loader is destroyed before it is replaced. Its destroy detaches the SSP
        // listener, so stale events from the previous view cannot reach this adviser.
        currentLoader?.onDestroy()
        currentLoader = null
        currentLoader = NativeLoader(context, placementAppKey, placementId, nativeViewBuilder, this)
        // The EXCEPTION_LOADER_IS_NULL failure, with an UNKNOWN network, is reported only when
        // currentLoader is null at this point.
        currentLoader?.requestLoad() ?: run {
            callback.onFailed(
                error = AdsviserErrorUnit.of(
                    error = AdsviserErrorUnit.EXCEPTION_LOADER_IS_NULL,
                    adsviserNetworkUnit = AdsviserNetworkUnit.UNKNOWN
                )
            )
        }
    }

    //region >> Lifecycle
    override fun onClicked() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onClicked" }
        weakContext.get()?.run { callback.onClicked() }
    }

    fun onDestroy() {
        weakContext.get()?.let { context ->
            runCatching { currentLoader?.onDestroy() }.onFailure { error ->
                AdsviseSettings.pixel.error(sourceName = sourceName) { "onDestroy -> exception: ${error.message}" }
            }
        }
    }

    override fun onFailed(error: AdsviserError) {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onFailed -> error: $error" }
        // A blocked error releases the loader so that no further events arrive. For example, a
        // non-blocked SSP error from the loader keeps the loader and is reported as NOT_EXISTS_AD,
        // carrying the loader's network unit through unchanged.
        if (error.isBlocked) {
            currentLoader?.onDestroy()
            currentLoader = null
            callback.onFailed(
                error = AdsviserErrorUnit.of(
                    error = AdsviserErrorUnit.BLOCKED,
                    adsviserNetworkUnit = error.adsviserNetworkUnit
                )
            )
        } else {
            callback.onFailed(
                error = AdsviserErrorUnit.of(
                    error = AdsviserErrorUnit.NOT_EXISTS_AD,
                    adsviserNetworkUnit = error.adsviserNetworkUnit,
                )
            )
        }
    }

    override fun onImpression() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onImpression" }
        weakContext.get()?.run { callback.onImpression() }
    }

    override fun onLoaded(view: View, networkUnit: AdsviserNetworkUnit) {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onLoaded" }
        weakContext.get()?.run { callback.onLoaded(view, networkUnit) }
    }

    fun onPause() {
        weakContext.get()?.let { context ->
            runCatching { currentLoader?.onPause() }.onFailure { error ->
                AdsviseSettings.pixel.error(sourceName = sourceName) { "onPause -> exception: ${error.message}" }
            }
        }
    }

    fun onResume() {
        weakContext.get()?.let { context ->
            runCatching { currentLoader?.onResume() }.onFailure { error ->
                AdsviseSettings.pixel.error(sourceName = sourceName) { "onResume -> exception: ${error.message}" }
            }
        }
    }
    //endregion

    //region >> Public methods
    fun requestAD() {
        // Returns early when the context is gone. requestNativeAd repeats the same check.
        val context = weakContext.get() ?: return
        requestNativeAd()
    }
    //endregion

}
