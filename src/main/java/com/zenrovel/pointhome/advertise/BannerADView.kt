package com.zenrovel.pointhome.advertise

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.zenrovel.cashblock.unit.adcash.AdError
import com.zenrovel.cashblock.unit.adcash.AppKeySetting
import com.zenrovel.cashblock.unit.adcash.BannerAdSize
import com.zenrovel.cashblock.unit.adcash.loader.BannerAdLoader
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.databinding.PhBannerAdViewBinding
import com.zenrovel.pointhome.view.base.BaseFrameLayout

class BannerADView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : BaseFrameLayout<PhBannerAdViewBinding>(context, attrs) {
    companion object {
        const val NAME = "BannerAdView"
    }
    private var bannerLoader: BannerAdLoader? = null
    
    /**
     * An empty string or a string that parseColor rejects both fall back to fully transparent, so
     * a bad colour never throws.
     */
    private fun parseColorOrDefault(colorRes: String): Int {
        return if (colorRes.isNotEmpty()) {
            try {
                Color.parseColor(colorRes)
            } catch (e: IllegalArgumentException) {
                Color.parseColor("#00FFFFFF") // 기본값으로 투명색
            }
        } else {
            Color.parseColor("#00FFFFFF") // 기본값으로 투명색
        }
    }
    /**
     * Each call replaces the previous loader without destroying it; the lifecycle methods then
     * reach only the newest loader.
     */
    internal fun loadAd(
        sectionID: BannerADSetting,
        callback: String
    ) {
        this.bannerLoader = BannerAdLoader(
            context = context,
            placementId = sectionID.placementID,
            adSize = sectionID.adSize,
            listener = object : BannerAdLoader.BannerListener {
                /** 광고 정상 수신 콜백
                 * @param adView 광고 뷰의 container View
                 * @param adSize 광고 사이즈 정보
                 */
                override fun onLoaded(adView: View, adSize: BannerAdSize) {
                    LogTracer.i { "${NAME} -> AdCashCallback -> onSuccess()" }
                    // Clears any earlier ad first so a reload shows one banner, not two stacked
                    // ones.
                    binding.bannerContent.removeAllViews()
                    binding.bannerContent.addView(adView)
                    showBanner(sectionID, callback)
                }

                /** 광고 클릭 콜백 */
                override fun onClicked() {
                    LogTracer.i { "${NAME} -> AdCashCallback -> onClicked()" }
                    onAdClicked?.invoke(sectionID.placementID)
                }

                /**
                 * 광고 호출 실패 콜백
                 */
                override fun onFailed(error: AdError) {
                    LogTracer.i { "${NAME} -> AdCashCallback -> onFailed($error)" }
                    // Reports the caller's callback string, while onAdClicked reports the
                    // placement ID instead.
                    onAdFailed?.invoke(callback)
                }
            }
        ).apply {
            setAppKeySetting(appKeySetting = AppKeySetting(appID = PointHomeSDK.serviceData.appID, appSecret = PointHomeSDK.serviceData.appSecret, responseMediaFilesCallback = true))
            requestAd()
        }
    }

    /**
     * 배너의 location 에 따라 배치한다
     * @param callback 광고를 성공적으로 불러왔을때 이벤트
     */
    internal fun showBanner(bannerADSetting: BannerADSetting, callback: String) {
        // dp values become pixels by density, e.g. width 320 at density 2.0 gives 640 px.
        val density = resources.displayMetrics.density
        val layoutParams = FrameLayout.LayoutParams(
            if (bannerADSetting.width == 0) FrameLayout.LayoutParams.MATCH_PARENT else (bannerADSetting.width * density).toInt(),
            if (bannerADSetting.height == 0) FrameLayout.LayoutParams.WRAP_CONTENT else (bannerADSetting.height * density).toInt()
        )

        // Any non -1 position anchors the banner to the bottom-end corner; the positions then act
        // as offsets inward from that corner.
        layoutParams.gravity = when {
            // 둘 다 -1일 때 가운데 정렬
            bannerADSetting.positionX == -1 && bannerADSetting.positionY == -1 -> Gravity.CENTER
            // X축이 -1일 때 Y축 기준으로 가운데 정렬
            bannerADSetting.positionX == -1 -> Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            // Y축이 -1일 때 X축 기준으로 가운데 정렬
            bannerADSetting.positionY == -1 -> Gravity.CENTER_VERTICAL or Gravity.END
            // 우측 하단 정렬
            else -> Gravity.BOTTOM or Gravity.END
        }

        // 각 축에 대한 margin 설정
        if (bannerADSetting.positionX != -1) {
            // With only X set, gravity is CENTER_VERTICAL with END, so this end-side margin
            // offsets the banner inward from the end edge.
            layoutParams.rightMargin = (bannerADSetting.positionX * density).toInt()
        }
        if (bannerADSetting.positionY != -1) {
            layoutParams.bottomMargin = (bannerADSetting.positionY * density).toInt()
        }
        binding.root.layoutParams = layoutParams
        // The frame is shown only after layout params are set, so the banner does not appear in a
        // wrong spot.
        binding.bannerFrame.visibility = View.VISIBLE
        binding.bannerFrame.setBackgroundColor(parseColorOrDefault(bannerADSetting.bgColor))
        onAdLoaded?.invoke(callback)
    }

    internal fun closeBanner() {
        LogTracer.d { "${NAME} -> closeBanner()" }
        // Clears the ad views out of the content frame, and hides the root so reopening requires
        // showBanner to make the frame visible again.
        binding.bannerContent.removeAllViews()
        binding.root.visibility = View.GONE
    }

    /**
     * SDK 에서 광고 배너를 로드 성공시 콜백 이벤트 캐치
     */
    var onAdLoaded: ((String) -> Unit)? = null

    /**
     * SDK 에서 광고 배너를 클릭되면 콜백 이벤트 캐치
     */
    var onAdClicked: ((String) -> Unit)? = null

    /**
     * SDK 에서 광고 배너를 실패시 이벤트 캐치
     */
    var onAdFailed: ((String) -> Unit)? = null

    internal fun onResume() {
        LogTracer.d { "${NAME} -> onResume()" }
        bannerLoader?.onResume()
    }

    internal fun onPause() {
        LogTracer.d { "${NAME} -> onPause()" }
        bannerLoader?.onPause()
    }

    internal fun onDestroy() {
        LogTracer.d { "${NAME} -> release()" }
        // Hidden before the loader is released so no stale ad stays on screen.
        binding.root.visibility = View.GONE
        bannerLoader?.onDestroy()
    }
}
