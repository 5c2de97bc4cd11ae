/*
 * Runs a waterfall of banner placements. Every BannerProperty is queued at construction, and each
 * requestAD call starts loaders one at a time until one of them reports a view. A loader's
 * onLoaded or onFailed callback, or the main-looper timeout, drives the next step, so there is at
 * most one current loader and one armed timer. A blocked error empties the queue and ends the
 * waterfall, and an empty queue reports NOT_EXISTS_QUEUE to the BannerCallback.
 */
package com.zenrovel.cashblock.library.component.adsvise.adsviser.bannerad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import com.zenrovel.cashblock.library.component.adsvise.AdsviseSettings
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserError
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserErrorUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserNetworkUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AgeVerifier
import com.zenrovel.cashblock.library.component.adsvise.adsviser.bannerad.loader.BannerHouseLoader
import com.zenrovel.cashblock.library.component.adsvise.adsviser.bannerad.loader.BannerLoader
import com.zenrovel.cashblock.library.component.adsvise.adsviser.bannerad.loader.BannerLoaderBase
import com.zenrovel.cashblock.library.component.adsvise.adsviser.bannerad.loader.BannerLoaderCallback
import com.zenrovel.cashblock.library.component.adsvise.adsviser.bannerad.loader.BannerNativeLoader
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue

/**
 * Example with properties [A BANNER, B NATIVE, C HOUSE]: A fails with a non-blocked error, so B
 * starts. B times out, so C starts. If C also fails, the queue is empty and NOT_EXISTS_QUEUE is
 * reported. If B had instead failed as blocked, C would never be tried.
 */
internal class BannerAdsviser(
    private val context: Context,
    private val placementAppKey: String,
    private val properties: List<BannerProperty>,
    private val placementTimeout: Long,
    private val ageVerifier: AgeVerifier,
    private val callback: BannerCallback
) : BannerLoaderCallback {

    private val sourceName = "BannerAdsviser"

    /**
     * Only the init block fills this queue, and poll consumes it. Once it is exhausted, every
     * later requestAD reports NOT_EXISTS_QUEUE.
     */
    private val loaderQueues: Queue<BannerProperty> = LinkedList()
    private var currentLoader: BannerLoaderBase? = null

    private val weakContext = WeakReference(context)

    /**
     * Captured from the constructor list, so it does not shrink as the queue is consumed.
     */
    private val propertySize: Int = properties.size

    private val leakHandler = LeakSafeHandler()

    /**
     * Kotlin runs initializers in textual order, so timeoutRunnable is still unset here. This
     * block must not call poll or startTimeout.
     */
    init {
        properties.forEachIndexed { _, bannerProperty -> fillLoaderQueue(bannerProperty) }
        AdsviseSettings.pixel.info(sourceName = sourceName) {
            "init::makeQueue { queueCount: ${loaderQueues.size}, queue: $loaderQueues }"
        }
    }

    private fun fillLoaderQueue(bannerProperty: BannerProperty) {
        if (weakContext.get() != null) {
            // Both branches enqueue identically, so the queue keeps the order of properties.
            when (bannerProperty.unitSize) {
                BannerUnitSize.DYNAMIC -> {
                    loaderQueues.add(bannerProperty)
                }

                else -> {
                    loaderQueues.add(bannerProperty)
                }
            }
        }
    }

    /**
     * HOUSE loaders take image and landing URLs instead of the placement key and id. A null result
     * still lets poll arm the timer, and its expiry moves on to the next property.
     */
    private fun loaderFactory(bannerProperty: BannerProperty): BannerLoaderBase? {
        return if (weakContext.get() != null) {
            when (bannerProperty.unitType) {
                BannerUnit.BANNER -> BannerLoader(
                    context,
                    placementAppKey,
                    bannerProperty.placementId,
                    bannerProperty.unitSize,
                    bannerProperty.mediationExtra,
                    this
                )

                BannerUnit.NATIVE -> BannerNativeLoader(
                    context,
                    placementAppKey,
                    bannerProperty.placementId,
                    bannerProperty.unitSize,
                    this
                )

                BannerUnit.HOUSE -> BannerHouseLoader(
                    context,
                    bannerProperty.unitSize,
                    bannerProperty.houseImageUrl,
                    bannerProperty.houseLandingUrl,
                    this
                )
            }
        } else {
            null
        }
    }

    fun getPropertySize(): Int = propertySize

    override fun onClicked() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "onClicked" }
        if (weakContext.get() != null) {
            callback.onClicked()
        }
    }

    override fun onLoaded(view: View, networkUnit: AdsviserNetworkUnit) {
        // The timer is stopped before the context check, so a late success never leaves a timer
        // running.
        stopTimeout()
        if (weakContext.get() != null) {
            val loader = currentLoader
            // With no current loader the view is not delivered, and the next queued property is
            // tried instead.
            if (loader == null) {
                poll()
            } else {
                AdsviseSettings.pixel.info(sourceName = sourceName) {
                    "onLoaded { loader: ${loader.loaderName}, networkUnit: $networkUnit }"
                }
                callback.onLoaded(view, loader.bannerUnitSize, networkUnit)
            }
        }
    }

    override fun onFailed(error: AdsviserError) {
        AdsviseSettings.pixel.info(sourceName = sourceName) {
            "onFailed { loader: ${currentLoader?.loaderName}, error: $error }"
        }
        stopTimeout()

        if (weakContext.get() != null) {
            // A blocked error skips every remaining property and reports BLOCKED with an UNKNOWN
            // network unit.
            if (error.isBlocked()) {
                currentLoader?.onDestroy()
                currentLoader = null

                loaderQueues.clear()
                callback.onFailed(AdsviserErrorUnit.of(AdsviserErrorUnit.BLOCKED, AdsviserNetworkUnit.UNKNOWN))
            } else {
                // The failed loader is destroyed before the next one is created, which keeps a
                // single live loader.
                currentLoader?.onDestroy()
                currentLoader = null

                poll()
            }
        }
    }

    // control-status
    fun requestAD() {
        if (weakContext.get() != null) {
            poll()
        }
    }

    private fun poll() {
        if (weakContext.get() != null) {
            // Only an explicit false asks for verification. The return happens before the queue is
            // polled, so a later requestAD resumes from the same property.
            if (ageVerifier.isVerified() == false) {
                callback.onNeedAgeVerification()
                return
            }

            val bannerProperty = loaderQueues.poll()
            if (bannerProperty == null) {
                AdsviseSettings.pixel.info(sourceName = sourceName) {
                    "poll { queue is empty }"
                }
                // Cancels the timer armed for the previous loader, so it cannot fire and poll an
                // already empty queue.
                stopTimeout()
                callback.onFailed(
                    AdsviserErrorUnit.of(
                        AdsviserErrorUnit.NOT_EXISTS_QUEUE,
                        AdsviserNetworkUnit.UNKNOWN
                    )
                )
            } else {
                AdsviseSettings.pixel.info(sourceName = sourceName) {
                    "poll { queueCount: ${loaderQueues.size}, bannerSize: ${bannerProperty.unitSize.name}, placementID: ${bannerProperty.placementId} }"
                }
                currentLoader = loaderFactory(bannerProperty)
                // Armed before requestLoad, so a loader that reports synchronously has its
                // stopTimeout clear this timer.
                startTimeout()
                currentLoader?.requestLoad()
            }
        }
    }

    /**
     * Fires on the main looper placementTimeout milliseconds after startTimeout. It abandons the
     * current loader like a non-blocked failure, but without calling onFailed.
     */
    private val timeoutRunnable: Runnable = Runnable {
        AdsviseSettings.pixel.info(sourceName = sourceName) {
            "onTimeout { loader: ${currentLoader?.loaderName}, timeout: $placementTimeout }"
        }
        currentLoader?.onDestroy()
        currentLoader = null
        if (weakContext.get() != null) poll()
    }

    private fun startTimeout() {
        // Removing the pending runnable first means each new loader gets the full placementTimeout
        // window, rather than the remainder of the previous one.
        runCatching { leakHandler.removeCallbacks(timeoutRunnable) }
            .onFailure { AdsviseSettings.pixel.error(it, sourceName) { "startTimeout 'removeCallbacks failed'" } }
        AdsviseSettings.pixel.info(sourceName = sourceName) {
            "startTimeout 'LeakHandler started($placementTimeout)'"
        }
        leakHandler.postDelayed(timeoutRunnable, placementTimeout)
    }

    private fun stopTimeout() {
        AdsviseSettings.pixel.info(sourceName = sourceName) { "stopTimeout" }
        runCatching { leakHandler.removeCallbacks(timeoutRunnable) }
            .onFailure { AdsviseSettings.pixel.error(it, sourceName) { "stopTimeout 'removeCallbacks failed'" } }
    }

    fun onResume() {
        if (weakContext.get() != null) {
            // runCatching keeps a throwing loader from propagating into the host lifecycle; the
            // error is only logged.
            runCatching { currentLoader?.onResume() }
                .onFailure { AdsviseSettings.pixel.error(sourceName = sourceName) { "onResume { error: $it }" } }
        }
    }

    fun onPause() {
        if (weakContext.get() != null) {
            runCatching { currentLoader?.onPause() }
                .onFailure { AdsviseSettings.pixel.error(sourceName = sourceName) { "onPause { error: $it }" } }
        }
    }

    /**
     * Cancels any pending timeout and destroys the loader.
     */
    fun onDestroy() {
        stopTimeout()
        // Errors from the loader's own teardown are logged rather than thrown.
        runCatching { currentLoader?.onDestroy() }
            .onFailure { AdsviseSettings.pixel.error(sourceName = sourceName) { "onDestroy { error: $it }" } }
    }

    /**
     * handleMessage does nothing, because this handler is used only for posting timeoutRunnable.
     */
    private class LeakSafeHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
        }
    }
}
