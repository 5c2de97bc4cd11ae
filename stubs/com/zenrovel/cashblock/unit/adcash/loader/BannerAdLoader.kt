// Stand-in for the cashblock banner ad loader, whose ad network SDK is not served: it has no ads,
// so every request is answered "no ad" through onFailed, on the main thread as the real one answers.
package com.zenrovel.cashblock.unit.adcash.loader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.zenrovel.cashblock.unit.adcash.AdError
import com.zenrovel.cashblock.unit.adcash.AppKeySetting
import com.zenrovel.cashblock.unit.adcash.BannerAdSize

class BannerAdLoader(
    private val context: Context,
    private val placementId: String,
    private val adSize: BannerAdSize,
    private val listener: BannerListener
) {
    interface BannerListener {
        fun onLoaded(adView: View, adSize: BannerAdSize)
        fun onClicked()
        fun onFailed(error: AdError)
    }

    private var appKeySetting: AppKeySetting? = null
    private var destroyed = false

    fun setAppKeySetting(appKeySetting: AppKeySetting) {
        this.appKeySetting = appKeySetting
    }

    fun requestAd() {
        Handler(Looper.getMainLooper()).post {
            if (!destroyed) listener.onFailed(AdError("no ad for placement $placementId"))
        }
    }

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {
        destroyed = true
    }
}
