/*
 * Downloads one image from imageUrl with Glide and, once it arrives, places it in a layout
 * inflated when the loader is built; that layout is later handed to InterstitialViewer for
 * display. A successful bind sets isResourceLoaded, wires a tap that opens landingUrl, and reports
 * onLoaded; a failed or empty download clears the flag and reports onFailed with INVALID_HOUSE_AD.
 * Callers run requestLoad, wait for onLoaded, then call show, which refuses with false until the
 * flag is set. Each step first checks through weakActivity that the activity is still alive and
 * otherwise does nothing.
 */
package com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.loader

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.LayoutInflater
import com.zenrovel.cashblock.domain.support.extension.isAlive
import com.zenrovel.cashblock.library.component.adsvise.AdsviseSettings
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserErrorUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.AdsviserNetworkUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.InterstitialUnit
import com.zenrovel.cashblock.library.component.adsvise.adsviser.interstitialad.InterstitialViewer
import com.zenrovel.cashblock.library.component.adsvise.databinding.AcbLibraryComponentAdsviseContainerInterstitialHouse320x480Binding
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.lang.ref.WeakReference

internal class InterstitialHouseLoader(
    private val activity: Activity,
    private val imageUrl: String,
    private val landingUrl: String,
    private val option: InterstitialLoaderOption? = null,
    private val callback: InterstitialLoaderCallback,
) : InterstitialLoaderBase() {

    private val sourceName = "InterstitialHouseLoader"
    override val loaderName: String
        get() = "InterstitialHouseLoader"
    override fun getNetworkUnitNum(): Int = AdsviserNetworkUnit.HOUSE.value

    /**
     * Entry points read the activity through this weak reference and stop silently once it is gone
     * or not alive.
     */
    private val weakActivity = WeakReference(activity)
    override val interstitialUnit: InterstitialUnit = InterstitialUnit.INTERSTITIAL_HOUSE
    /**
     * Starts false and turns true only in bindHouseBannerView, so a show() before a successful
     * bind answers false.
     */
    private var isResourceLoaded = false
    override fun isLoaded(): Boolean = isResourceLoaded

    /**
     * Both handlers return false, which lets Glide go on to notify its own target as usual.
     */
    private val requestListener = object : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean): Boolean {
            isResourceLoaded = false
            requestErrorCallback()
            return false
        }

        // A null drawable counts as a failure, so onFailed is reported just as for a download
        // error.
        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            resource?.also {
                bindHouseBannerView(resource = it)
            } ?: also {
                isResourceLoaded = false
                requestErrorCallback()
            }
            return false
        }
    }

    // inflated up front so the image can be bound as soon as it is loaded
    private var leakView: AcbLibraryComponentAdsviseContainerInterstitialHouse320x480Binding? =
        weakActivity.get()?.takeIf { it.isAlive }?.let { AcbLibraryComponentAdsviseContainerInterstitialHouse320x480Binding.inflate(LayoutInflater.from(it)) }

    /**
     * The lifecycle hooks below only log and hold no resources.
     */
    override fun onResume() {
        AdsviseSettings.pixel.info(source = sourceName, message = { "onResume" })
    }

    override fun onPause() {
        AdsviseSettings.pixel.info(source = sourceName, message = { "onPause" })
    }

    override fun onDestroy() {
        AdsviseSettings.pixel.info(source = sourceName, message = { "onDestroy" })
    }

    /**
     * If the activity is already gone, no request starts and neither onLoaded nor onFailed will
     * ever follow.
     */
    override fun requestLoad() {
        AdsviseSettings.pixel.info(source = sourceName, message = { "requestLoad" })
        weakActivity.get()?.takeIf { it.isAlive }?.also { activity ->
            Glide.with(activity).load(imageUrl).listener(requestListener).preload()
        }
    }

    /**
     * When the activity is gone or the binding was never inflated, blockCallback is not invoked at
     * all; only the not-loaded case answers false.
     */
    override fun show(blockCallback: (Boolean) -> Unit) {
        AdsviseSettings.pixel.info(source = sourceName, message = { "show" })
        weakActivity.get()?.takeIf { it.isAlive }?.also {
            leakView?.also { leakView ->
                if (isLoaded()) {
                    // Closing the viewer is always reported with closeButtonClicked = true.
                    InterstitialViewer.create(this.activity, leakView.root, object : InterstitialViewer.DismissActionCallback {
                        override fun onDismiss() {
                            callback.onClosed(closeButtonClicked = true)
                        }
                    }).show(touchOutsideClose = false) { resultAction ->
                        if (resultAction) {
                            callback.onOpened()
                        }
                        blockCallback.invoke(resultAction)
                    }
                } else {
                    blockCallback.invoke(false)
                }
            }
        }
    }

    /**
     * If the activity died while the image downloaded, nothing is bound and no callback fires, so
     * the flag stays false.
     */
    private fun bindHouseBannerView(resource: Drawable) {
        AdsviseSettings.pixel.info(source = sourceName, message = { "bindHouseBannerView" })
        weakActivity.get()?.takeIf { it.isAlive }?.also { activity ->
            leakView?.also { leakView ->
                leakView.interstitialHouseContent.also { houseImageView ->
                    houseImageView.setImageDrawable(resource)

                    houseImageView.setOnClickListener {
                        // The finally block reports the click even when the landing page cannot be
                        // opened, for example when startActivity throws because no app handles the
                        // URI.
                        try {
                            Intent(Intent.ACTION_VIEW).also { intent ->
                                intent.data = Uri.parse(landingUrl)
                                activity.startActivity(intent)
                            }
                        } catch (e: Exception) {
                            AdsviseSettings.pixel.error(throwable = e, source = sourceName, message = { "bindHouseBannerView -> landing open failed" })
                        } finally {
                            callback.onClicked()
                        }
                    }
                    // The flag is set before onLoaded so that a show() called from inside that
                    // callback already sees the ad as loaded.
                    isResourceLoaded = true
                    callback.onLoaded(interstitialUnit = interstitialUnit, networkUnit = networkUnit)
                }
            }
        }
    }

    private fun requestErrorCallback() {
        // Failures are reported only while the activity is alive; otherwise they are dropped.
        weakActivity.get()?.takeIf { it.isAlive }?.also {
            val error = AdsviserErrorUnit.of(code = AdsviserErrorUnit.INVALID_HOUSE_AD, networkUnit = networkUnit)
            callback.onFailed(error)
        }
    }
}
