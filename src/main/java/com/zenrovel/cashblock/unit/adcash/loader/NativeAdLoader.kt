/*
 * Loads one native ad for a placement id and reports the result to a NativeListener. requestAd
 * first checks that the weak context still resolves, then loadAdvertiseData looks up the ad unit
 * through the interactor inherited from BaseUnitConfig. From that result it builds a
 * NativeAdsviser once, using the Native placement entry and a view binder assembled from the
 * adapter, and only then calls requestAD. The adsviser is cached, so later requests skip the
 * lookup until onDestroy clears it. Network events come back through nativeProviderCallback, which
 * logs each one and forwards it to the listener only while the weak context resolves.
 */
package com.zenrovel.cashblock.unit.adcash.loader

import android.content.Context
import android.view.View

import com.zenrovel.cashblock.business.data.interact.basement.InteractDataResult
import com.zenrovel.cashblock.domain.model.adunit.entity.AdsPlacementUnit
import com.zenrovel.cashblock.domain.model.adunit.entity.AdsUnitPlacementData
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserError
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserNetworkUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead.NativeAdsviser
import com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead.NativeCallback
import com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead.NativeProperty
import com.zenrovel.cashblock.library.component.adsvise.adsviser.nativead.NativeViewBuilder
import com.zenrovel.cashblock.unit.adcash.ADCashSettings
import com.zenrovel.cashblock.unit.adcash.AdError
import com.zenrovel.cashblock.unit.adcash.AdErrorUnit
import com.zenrovel.cashblock.unit.adcash.NativeViewAdapter

import java.lang.ref.WeakReference

class NativeAdLoader(
    private val context: Context,
    private val placementId: String,
    private val viewAdapter: NativeViewAdapter,
    private val listener: NativeListener
) : BaseUnitConfig(context) {

    /**
     * Every outcome reaches the caller through these four methods; lookup failures, a missing
     * Native entry and an age-verification request all arrive as onFailed.
     */
    interface NativeListener {
        fun onLoaded(adView: View)
        fun onImpression()
        fun onClicked()
        fun onFailed(error: AdError)
    }

    /**
     * Null until the first successful lookup and again after onDestroy; while non-null, requests
     * reuse it without asking the interactor again.
     */
    private var adsviser: NativeAdsviser? = null
    private val sourceName = "NativeAdLoader"
    private val weakContext = WeakReference(context)

    private fun loadAdvertiseData(blockCallback: () -> Unit) {
        // A cached adsviser runs the block straight away, so the placement lookup happens once per
        // adsviser.
        if (adsviser != null) {
            blockCallback()
            return
        }
        interactor.retrieveADUnit(placementId) { response ->
            weakContext.get()?.let {
                when (response) {
                    is InteractDataResult.Success -> {
                        // An empty placement list is reported as NOT_EXISTS_APID_CAMPAIGN.
                        if (response.contract.placementList.isNotEmpty()) {
                            val property = this.makeNativeProviderProperties(response.contract.placementList)
                            val viewBinder = this.viewBinderMapper(viewAdapter)
                            // The block runs only after the adsviser is assigned. If there is no
                            // Native entry in the list, the listener gets INVALID_APID_TYPE and no
                            // adsviser is created.
                            property?.let { property ->
                                this.adsviser = NativeAdsviser(
                                    context = context,
                                    placementAppKey = response.contract.placementAppKey,
                                    placementId = property.placementId,
                                    viewBinder = viewBinder,
                                    ageVerifier = ageVerifier,
                                    callback = nativeProviderCallback
                                )
                                blockCallback()
                            } ?: this.listener.onFailed(AdError.of(AdErrorUnit.INVALID_APID_TYPE))
                        } else {
                            this.listener.onFailed(AdError.of(AdErrorUnit.NOT_EXISTS_APID_CAMPAIGN))
                        }
                    }
                    is InteractDataResult.Failure -> {
                        // A failed lookup passes its status, error and message straight into
                        // AdError.
                        this.listener.onFailed(AdError.of(response.status, response.error, response.message))
                    }
                }
            }
        }
    }

    /**
     * Takes the first entry whose unitId is Native and wraps its unitValue. Any other entries are
     * ignored, and null is returned when no Native entry exists.
     */
    private fun makeNativeProviderProperties(adUnitPlacementList: List<AdsUnitPlacementData>): NativeProperty? {
        val criteo = adUnitPlacementList.find { it.unitId == AdsPlacementUnit.Native }
        return if (criteo != null) {
            NativeProperty(criteo.unitValue)
        } else {
            null
        }
    }

    /**
     * All ten network adapters are optional. A binder is registered only when the adapter is
     * present and its of() gives a non-null value, so an adapter with none set builds a binder
     * with no networks.
     */
    private fun viewBinderMapper(viewAdapter: NativeViewAdapter): NativeViewBuilder {
        val nativeViewBinder = NativeViewBuilder.Builder()
        viewAdapter.adfitViewAdapter?.of()?.let { nativeViewBinder.setAdFitNativeViewBinder(it) }
        viewAdapter.admobViewAdapter?.of()?.let { nativeViewBinder.setAdmobNativeViewBinder(it) }
        viewAdapter.adPopcornViewAdapter?.of()?.let { nativeViewBinder.setAdPopcornNativeViewBinder(it) }
        viewAdapter.appLovinMaxViewAdapter?.of()?.let { nativeViewBinder.setAppLovinMaxNativeViewBinder(it) }
        viewAdapter.bizBoardViewAdapter?.of()?.let { nativeViewBinder.setBizBoardNativeViewBinder(it) }
        viewAdapter.facebookViewAdapter?.of()?.let { nativeViewBinder.setFacebookNativeViewBinder(it) }
        viewAdapter.gamViewAdapter?.of()?.let { nativeViewBinder.setGAMNativeViewBinder(it) }
        viewAdapter.mobonViewAdapter?.of()?.let { nativeViewBinder.setMobonNativeViewBinder(it) }
        viewAdapter.namViewAdapter?.of()?.let { nativeViewBinder.setNamNativeViewBinder(it) }
        viewAdapter.pangleViewAdapter?.of()?.let { nativeViewBinder.setPangleNativeViewBinder(it) }
        return nativeViewBinder.build()
    }

    /**
     * Clearing the field means the next requestAd repeats the lookup and builds a fresh adsviser.
     */
    fun onDestroy() {
        this.adsviser?.onDestroy()
        this.adsviser = null
    }

    /**
     * Before the first load or after onDestroy, this and onResume do nothing.
     */
    fun onPause() {
        this.adsviser?.onPause()
    }

    fun onResume() {
        this.adsviser?.onResume()
    }

    /**
     * A missing context and a missing adsviser are both reported with the same
     * EXCEPTION_LOADER_IS_NULL code.
     */
    fun requestAd() {
        if (this.weakContext.get() == null) {
            this.listener.onFailed(AdError.of(AdErrorUnit.EXCEPTION_LOADER_IS_NULL))
        } else {
            this.loadAdvertiseData {
                // The run branch fires when adsviser is null at this point.
                adsviser?.requestAD() ?: run {
                    this.listener.onFailed(AdError.of(AdErrorUnit.EXCEPTION_LOADER_IS_NULL))
                }
            }
        }
    }

    /**
     * Each override logs through the pixel before checking the context, so events are logged even
     * when forwarding to the listener is skipped.
     */
    private val nativeProviderCallback = object : NativeCallback {

        override fun onLoaded(adView: View, networkUnit: AdsviserNetworkUnit) {
            ADCashSettings.pixel.info(sourceName = sourceName) { "onLoaded -> networkUnit: ${networkUnit.name}" }
            weakContext.get()?.let {
                // the view is tagged with the network that filled it
                adView.tag = networkUnit.name
                listener.onLoaded(adView)
            }
        }

        override fun onImpression() {
            ADCashSettings.pixel.info(sourceName = sourceName) { "onImpression" }
            weakContext.get()?.let {
                listener.onImpression()
            }
        }

        override fun onClicked() {
            ADCashSettings.pixel.info(sourceName = sourceName) { "onClicked" }
            weakContext.get()?.let {
                listener.onClicked()
            }
        }

        override fun onFailed(error: AdsviserError) {
            ADCashSettings.pixel.info(sourceName = sourceName) { "onFailed -> error: $error" }
            this@NativeAdLoader.weakContext.get()?.let {
                // The network error is converted with AdError.of before it reaches the listener.
                listener.onFailed(AdError.of(error))
            }
        }

        override fun onNeedAgeVerification() {
            ADCashSettings.pixel.info(sourceName = sourceName) { "onNeedAgeVerification" }
            weakContext.get()?.let {
                // An age-verification request has no listener method of its own and surfaces as
                // onFailed with NEED_AGE_VERIFICATION.
                listener.onFailed(AdError.of(AdErrorUnit.NEED_AGE_VERIFICATION))
            }
        }
    }
}
