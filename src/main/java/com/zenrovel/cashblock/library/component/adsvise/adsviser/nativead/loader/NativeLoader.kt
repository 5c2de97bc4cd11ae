/*
 * Owns one AdPopcornSSPNativeAd view, inflated from a container layout and configured with the
 * placement and optional per-network view binders. It turns that view's listener events into
 * NativeLoaderCallback calls. requestLoad runs AdsviseSettings.initSSP first, and from its lambda
 * builds the view lazily in initializer and calls loadAd. Each event checks the weak context, then
 * the ssp field, and reports EXCEPTION_LOADER_IS_NULL when ssp is gone. onDestroy detaches and
 * destroys the view and clears both ssp and the weak context, so later events and loads do
 * nothing.
 */
package com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead.loader

import android.content.Context
import android.view.LayoutInflater
import com.zenrovel.cashblock.library.component.adsvise.AdsviseSettings
import com.zenrovel.cashblock.library.component.adsvise.R
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserErrorUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserNetworkUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead.NativeViewBuilder
import com.zenrovel.cashblock.library.component.adsvise.adsviser.tools.NativeAdTools
import com.igaworks.ssp.SSPErrorCode
import com.igaworks.ssp.part.nativead.AdPopcornSSPNativeAd
import com.igaworks.ssp.part.nativead.listener.INativeAdEventCallbackListener
import java.lang.ref.WeakReference

class NativeLoader(
    private val context: Context,
    private val placementAppKey: String,
    private val placementId: String,
    private val nativeViewBinder: NativeViewBuilder,
    private val callback: NativeLoaderCallback
) : INativeAdEventCallbackListener {

    private val sourceName: String = "NativeLoader"
    private val weakContext: WeakReference<Context> = WeakReference(context)
    private val containerViewResourceId: Int = R.layout.acb_library_component_adsvise_container_native
    /**
     * Null until initializer inflates the layout, and null again after onDestroy.
     */
    private var ssp: AdPopcornSSPNativeAd? = null

    /**
     * Re-read on every access from the view's current network. When ssp is null, fromValue
     * receives -1.
     */
    private val networkUnit: AdsviserNetworkUnit
        get() = AdsviserNetworkUnit.fromValue(ssp?.currentNetwork ?: -1)

    /**
     * Builds the view at most once per loader, then always runs block. If the context is gone, ssp
     * stays null, and the loadAd call in requestLoad falls through to an EXCEPTION_LOADER_IS_NULL
     * failure.
     */
    private fun initializer(block: () -> Unit) {
        weakContext.get()?.let { context ->
            if (ssp == null) {
                // Inflated with no parent, so the container view is detached. This same view is
                // later passed to onLoaded for the caller to attach.
                ssp = LayoutInflater.from(context).inflate(containerViewResourceId, null).findViewById<AdPopcornSSPNativeAd>(R.id.adsvise_native_container).also { ssp ->
                    ssp.setPlacementId(placementId)
                    ssp.setPlacementAppKey(placementAppKey)
                    // The listener is registered before loadAd can be called. onDestroy removes it
                    // again.
                    ssp.setNativeAdEventCallbackListener(this@NativeLoader)
                    // Each network binder is optional. A null binder, or a null result from
                    // NativeAdTools, leaves that network's binder unset on the view.
                    nativeViewBinder.adfitNativeViewBinder?.let { binder ->
                        NativeAdTools.makeAdFitViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setAdFitViewBinder(native)
                        }
                    }
                    nativeViewBinder.admobNativeViewBinder?.let { binder ->
                        NativeAdTools.makeAdMobViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setAdMobViewBinder(native)
                        }
                    }
                    nativeViewBinder.adPopcornNativeViewBinder?.let { binder ->
                        NativeAdTools.makeAdPopcornViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setAdPopcornSSPViewBinder(native)
                        }
                    }
                    nativeViewBinder.appLovinMaxNativeViewBinder?.let { binder ->
                        NativeAdTools.makeAppLovinMaxViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setAppLovinMaxViewBinder(native)
                        }
                    }
                    nativeViewBinder.bizBoardNativeViewBinder?.let { binder ->
                        NativeAdTools.makeBizBoardViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setAdFitViewBinder(native)
                        }
                    }
                    nativeViewBinder.facebookNativeViewBinder?.let { binder ->
                        NativeAdTools.makeFacebookViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setFacebookAudienceViewBinder(native)
                        }
                    }
                    nativeViewBinder.gamNativeViewBinder?.let { binder ->
                        NativeAdTools.makeGAMViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setGAMViewBinder(native)
                        }
                    }
                    nativeViewBinder.mobonNativeViewBinder?.let { binder ->
                        NativeAdTools.makeMobonViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setMobonViewBinder(native)
                        }
                    }
                    nativeViewBinder.namNativeViewBinder?.let { binder ->
                        NativeAdTools.makeNamViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setNamViewBinder(native)
                        }
                    }
                    nativeViewBinder.pangleNativeViewBinder?.let { binder ->
                        NativeAdTools.makePangleViewBinder(context = context, ssp = ssp, multiViewBinder = binder)?.let { native ->
                            ssp.setPangleViewBinder(native)
                        }
                    }
                }
            }
        }
        block()
    }

    /**
     * A click is forwarded only while the view still exists. Otherwise it becomes a loader-null
     * failure.
     */
    override fun onClicked() {
        weakContext.get()?.run {
            ssp?.let {
                callback.onClicked()
            } ?: callback.onFailed(AdsviserErrorUnit.of(AdsviserErrorUnit.EXCEPTION_LOADER_IS_NULL, networkUnit))
        }
    }

    fun onDestroy() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onDestroy" }
        // The listener is cleared before destroy so that teardown cannot call back. If any step
        // throws, the later steps, including the null assignment and the reference clear, are
        // skipped and the error is only logged.
        runCatching {
            ssp?.setNativeAdEventCallbackListener(null)
            ssp?.removeAllViews()
            ssp?.destroy()
            ssp = null
            // After this, weakContext.get() returns null, so every event handler and requestLoad
            // does nothing.
            weakContext.clear()
        }.onFailure { error ->
            AdsviseSettings.pixel.error(th = error, sourceName = sourceName) { "onDestroy -> exception" }
        }
    }

    override fun onImpression() {
        weakContext.get()?.run {
            ssp?.let {
                callback.onImpression()
            } ?: callback.onFailed(AdsviserErrorUnit.of(AdsviserErrorUnit.EXCEPTION_LOADER_IS_NULL, networkUnit))
        }
    }

    /**
     * The error may be null and is passed as is. verifyBlocked decides between BLOCKED, which
     * makes NativeAdsviser destroy this loader, and wrapping the raw SSP code.
     */
    override fun onNativeAdLoadFailed(error: SSPErrorCode?) {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onNativeAdLoadFailed -> error: $error" }
        weakContext.get()?.let { context ->
            ssp?.let {
                if (AdsviseSettings.verifyBlocked(error)) {
                    callback.onFailed(AdsviserErrorUnit.of(AdsviserErrorUnit.BLOCKED, networkUnit))
                } else {
                    callback.onFailed(AdsviserErrorUnit.of(error, networkUnit))
                }
            } ?: callback.onFailed(AdsviserErrorUnit.of(AdsviserErrorUnit.EXCEPTION_LOADER_IS_NULL, networkUnit))
        }
    }

    /**
     * The loaded view handed to the callback is the SSP container itself, with the network read at
     * the moment of success.
     */
    override fun onNativeAdLoadSuccess() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onNativeAdLoadSuccess" }
        weakContext.get()?.run {
            ssp?.let { view ->
                callback.onLoaded(view, networkUnit)
            } ?: callback.onFailed(AdsviserErrorUnit.of(AdsviserErrorUnit.EXCEPTION_LOADER_IS_NULL, networkUnit))
        }
    }

    /**
     * Only logs. The SSP view receives no pause or resume call here.
     */
    fun onPause() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onPause" }
    }

    fun onResume() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onResume" }
    }

    /**
     * Loading starts only when initSSP invokes its lambda. The view is created inside it, not
     * before.
     */
    fun requestLoad() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "requestLoad" }
        weakContext.get()?.let { context ->
            AdsviseSettings.initSSP(context = context, placementAppKey = placementAppKey) {
                initializer {
                    // the native ad view is set up at this point, so start loading
                    ssp?.loadAd() ?: callback.onFailed(AdsviserErrorUnit.of(AdsviserErrorUnit.EXCEPTION_LOADER_IS_NULL, networkUnit))
                }
            }
        }
    }

    /**
     * Hidden events are ignored and never reach the callback.
     */
    override fun onAdHidden() {}

}
