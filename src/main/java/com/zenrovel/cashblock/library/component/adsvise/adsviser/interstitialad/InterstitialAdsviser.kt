/*
 * Runs interstitial ad sources one after another. Each configured property is queued in order, and
 * requestAD starts polling the queue: it builds one loader per entry and arms a timeout before
 * asking that loader to load. Loader results come back through the InterstitialLoaderCallback
 * overrides. A failure or timeout destroys the current loader and polls the next entry, while a
 * successful load stops the timer and hands the loader to the caller's callback. An empty queue
 * reports NOT_EXISTS_QUEUE, and a blocked error clears the queue and reports BLOCKED. Most entry
 * points first check that the owner activity is still alive and return early otherwise.
 */
package com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zenrovel.cashblock.domain.support.extension.isAlive
import com.zenrovel.cashblock.library.component.adsvise.AdsviseSettings
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserError
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserErrorUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserNetworkUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AgeVerifier
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader.InterstitialBoxLoader
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader.InterstitialHouseLoader
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader.InterstitialLoader
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader.InterstitialLoaderBase
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader.InterstitialLoaderCallback
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader.InterstitialNativeLoader
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader.InterstitialRewardVideoLoader
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader.InterstitialVideoLoader
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Queue

class InterstitialAdsviser(
    private val ownerActivity: Activity,
    private val placementAppKey: String,
    private val properties: List<InterstitialProperty>,
    private val placementTimeout: Long,
    private val ageVerifier: AgeVerifier,
    private val option: InterstitialOption? = null,
    private val callback: InterstitialCallback
) : InterstitialLoaderCallback {

    private val sourceName: String = "InterstitialAdsviser"

    /**
     * The loader being tried right now. Each poll replaces it, and a timeout, a failure or a block
     * clears it to null, so log lines and forwarded events always refer to whichever loader is
     * active.
     */
    private var currentLoader: InterstitialLoaderBase? = null

    /**
     * Entries are removed as they are tried, so each property is attempted at most once per
     * instance. A later requestAD after the queue is used up goes straight to the empty-queue
     * failure.
     */
    private val loaderQueues: Queue<InterstitialProperty> = LinkedList()

    private val weakActivity = WeakReference(ownerActivity)

    /**
     * Bound to the main looper and used only to post and cancel timeoutRunnable, so the timeout
     * always runs on the main thread.
     */
    private val leakHandler = LeakHandler()

    /**
     * Fixed at construction from the property list and not reduced as the queue is polled.
     */
    val propertySize = properties.size

    init {
        properties.forEach {
            loaderQueues.add(it)
        }
        AdsviseSettings.pixel.info(message = {
            "init:makeQueue { queueCount: ${loaderQueues.size}, queue: $loaderQueues }"
        }, source = sourceName)
    }

    /**
     * Returns null if the activity has gone between checks. In that case poll's safe call skips
     * requestLoad and only the timer remains pending.
     */
    private fun loaderFactory(property: InterstitialProperty): InterstitialLoaderBase? {
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return null
        // Each unit type maps to its own loader class. Only the video loader receives
        // videoInterval, and the house loader takes image and landing URLs instead of a placement
        // ID and app key.
        return when (property.unitType) {
            InterstitialUnit.INTERSTITIAL -> InterstitialLoader(
                ownerActivity = ownerActivity,
                placementAppKey = placementAppKey,
                placementID = property.placementID,
                callback = this
            )
            InterstitialUnit.INTERSTITIAL_NATIVE -> InterstitialNativeLoader(
                ownerActivity = ownerActivity,
                placementAppKey = placementAppKey,
                placementID = property.placementID,
                callback = this
            )
            InterstitialUnit.INTERSTITIAL_BOX -> InterstitialBoxLoader(
                ownerActivity = ownerActivity,
                placementAppKey = placementAppKey,
                placementID = property.placementID,
                callback = this
            )
            InterstitialUnit.INTERSTITIAL_VIDEO -> InterstitialVideoLoader(
                ownerActivity = ownerActivity,
                placementAppKey = placementAppKey,
                placementID = property.placementID,
                interval = property.videoInterval,
                callback = this
            )
            InterstitialUnit.INTERSTITIAL_REWARD_VIDEO -> InterstitialRewardVideoLoader(
                ownerActivity = ownerActivity,
                placementAppKey = placementAppKey,
                placementID = property.placementID,
                callback = this
            )
            InterstitialUnit.INTERSTITIAL_HOUSE -> InterstitialHouseLoader(
                ownerActivity = ownerActivity,
                imgUrl = property.houseImageUrl,
                landingUrl = property.houseLandingUrl,
                callback = this
            )
        }
    }

    private fun poll() {
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        // Age verification is checked before anything is dequeued, so an unverified user triggers
        // onNeedAgeVerification and leaves the queue intact for a later retry.
        if (ageVerifier.isVerified() == false) {
            callback.onNeedAgeVerification()
            return
        }
        // Takes the head entry. For example, with properties [A, B, C], the first poll tries A and
        // logs queueCount 2.
        val item = loaderQueues.poll()
        if (item != null) {
            AdsviseSettings.pixel.info(
                message = { "poll { property: $item, queueCount: ${loaderQueues.size} }" },
                source = sourceName
            )
            currentLoader = loaderFactory(item)
            // Armed before requestLoad, so a loader that reports synchronously has its stopTimeout
            // clear this timer.
            startTimeout()
            currentLoader?.requestLoad()
        } else {
            AdsviseSettings.pixel.info(
                message = { "poll { queue is empty }" },
                source = sourceName
            )
            // This is the terminal failure of the run: the timer is cancelled and the caller gets
            // NOT_EXISTS_QUEUE with an UNKNOWN network.
            stopTimeout()
            callback.onFailed(
                AdsviserErrorUnit.of(
                    errorCode = AdsviserErrorUnit.NOT_EXISTS_QUEUE,
                    network = AdsviserNetworkUnit.UNKNOWN
                )
            )
        }
    }

    /**
     * Any pending copy is removed first so only one timeout is ever outstanding. Each poll
     * restarts the full placementTimeout for the new loader, so with 5000 the limit applies to
     * each source rather than to the whole run.
     */
    private fun startTimeout() {
        try {
            leakHandler.removeCallbacks(timeoutRunnable)
        } catch (exception: Throwable) {
            AdsviseSettings.pixel.error(
                throwable = exception,
                message = { "startTimeout 'LeakHandler remove failed'" },
                source = sourceName
            )
        }
        AdsviseSettings.pixel.info(message = { "startTimeout 'LeakHandler started(${placementTimeout})'" }, source = sourceName)
        leakHandler.postDelayed(
            timeoutRunnable,
            placementTimeout
        )
    }

    private fun stopTimeout() {
        AdsviseSettings.pixel.info(message = { "stopTimeout" }, source = sourceName)
        try {
            leakHandler.removeCallbacks(timeoutRunnable)
        } catch (exception: Throwable) {
            AdsviseSettings.pixel.error(
                throwable = exception,
                message = { "stopTimeout 'LeakHandler remove failed'" },
                source = sourceName
            )
        }
    }

    /**
     * Fires when a loader reports nothing within placementTimeout: the loader is destroyed and
     * dropped, then the next entry is polled. Because poll re-arms the timer, a run of silent
     * sources advances once per timeout until the queue is empty.
     */
    private val timeoutRunnable = Runnable {
        AdsviseSettings.pixel.info(
            message = { "onTimeout { loader: ${currentLoader?.getLoaderName()}, timeout: $placementTimeout }" },
            source = sourceName
        )
        currentLoader?.onDestroy()
        currentLoader = null
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return@Runnable
        poll()
    }

    override fun onClicked() {
        AdsviseSettings.pixel.info(
            message = { "onClicked { loader: ${currentLoader?.getLoaderName()} }" },
            source = sourceName
        )
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        callback.onClicked()
    }

    override fun onClosed(isComplete: Boolean) {
        AdsviseSettings.pixel.info(
            message = { "onClosed { loader: ${currentLoader?.getLoaderName()}, isComplete: $isComplete }" },
            source = sourceName
        )
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        // isComplete is passed through unchanged as the caller's completion flag.
        callback.onComplete(isComplete)
    }

    fun onDestroy() {
        // Runs even when the activity is already gone, so the timer and currentLoader are released.
        stopTimeout()
        try {
            // Loader teardown errors are logged, not rethrown.
            currentLoader?.onDestroy()
        } catch (throwable: Throwable) {
            AdsviseSettings.pixel.error(
                message = { "onDestroy { error: ${throwable.message} }" },
                source = sourceName
            )
        }
    }

    override fun onFailed(error: AdsviserError) {
        AdsviseSettings.pixel.info(
            message = {
                "onFailed { loader: ${currentLoader?.getLoaderName()}, network: ${error.adsviserNetworkUnit.name} , error: ${error} }"
            },
            source = sourceName
        )
        // The timer is stopped before the liveness check, so a failure that arrives after the
        // activity died still cancels the pending timeout.
        stopTimeout()
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        // A blocked error ends the whole run: the queue is cleared so no further source is tried,
        // and the caller receives BLOCKED with the network that reported it.
        if (error.isBlocked()) {
            currentLoader?.onDestroy()
            currentLoader = null
            loaderQueues.clear()
            callback.onFailed(
                AdsviserErrorUnit.of(
                    errorCode = AdsviserErrorUnit.BLOCKED,
                    network = error.adsviserNetworkUnit
                )
            )
            return
        }
        // Any other error moves on to the next queued entry, and poll re-arms the timer for it.
        currentLoader?.onDestroy()
        currentLoader = null
        poll()
    }

    override fun onLoaded(unitType: InterstitialUnit, networkUnit: AdsviserNetworkUnit) {
        stopTimeout()
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        // Copied to a local so the null check and the handoff use the same loader. If no loader is
        // current, for example after a timeout cleared it, the result is not forwarded and the
        // next entry is polled instead.
        val loader = currentLoader
        if (loader != null) {
            AdsviseSettings.pixel.info(
                message = { "onLoaded { loader: ${loader.getLoaderName()}, unitType: ${unitType.name}, network: ${networkUnit.name} }" },
                source = sourceName
            )
            callback.onLoaded(loader, unitType, networkUnit)
        } else {
            poll()
        }
    }

    override fun onOpened() {
        AdsviseSettings.pixel.info(
            message = { "onOpened { loader: ${currentLoader?.getLoaderName()} }" },
            source = sourceName
        )
        // Stopping the timer here keeps the load timeout from destroying an ad that is already on
        // screen.
        stopTimeout()
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        callback.onOpened()
    }

    fun onPause() {
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        try {
            // Pause is forwarded only to the active loader, and any exception it throws is logged
            // instead.
            currentLoader?.onPause()
        } catch (throwable: Throwable) {
            AdsviseSettings.pixel.error(
                message = { "onPause { error: ${throwable.message} }" },
                source = sourceName
            )
        }
    }

    fun onResume() {
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        try {
            // Mirrors onPause: the call is forwarded to the active loader and exceptions are
            // logged.
            currentLoader?.onResume()
        } catch (throwable: Throwable) {
            AdsviseSettings.pixel.error(
                message = { "onResume { error: ${throwable.message} }" },
                source = sourceName
            )
        }
    }

    /**
     * Public entry point that starts polling from the current head of the queue.
     */
    fun requestAD() {
        if (weakActivity.get() == null || weakActivity.get()?.isAlive() == false) return
        poll()
    }

    private class LeakHandler : Handler(Looper.getMainLooper()) {
        /**
         * Only Runnables are posted to this handler, so no Message ever needs handling.
         */
        override fun handleMessage(msg: Message) {
            // nothing here, only handling callbacks
        }
    }

}
