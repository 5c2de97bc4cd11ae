package com.zenrovel.pointhome.builder

import android.app.Activity
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.core.utils.error.PointHomeErrorUnit
import com.zenrovel.pointhome.network.entity.DAUFunction
import com.zenrovel.pointhome.repository.PrefRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PointHomeService {

    /**
     * Profile parts the SDK asks for (ApiProfile.reqProfile sends the values).
     */
    enum class Resource(val value: String) {
        PROFILE("profile")
    }

    /**
     * 플로팅 캐시버튼을 activity 위에 띄운다. uniqueID 와 accessToken 은 host 앱의 사용자 키와 토큰으로,
     * 둘 다 있으면 SDK 는 그 사용자로 로그인하고 (needExternalToken) 없으면 기기로 로그인한다.
     * The callback gets the slider once the button shows; a click on the button while the server
     * answered an error reports that error through onBuildFailed.
     */
    @JvmStatic
    fun pointHomeFloatBuilder(
        activity: Activity,
        uniqueID: String?,
        accessToken: String?,
        slideHeight: PointHomeSlider.SlideHeight,
        callback: IBuilderCallback
    ) {
        try {
            PointHomeSDK.initialize(activity)
            PointHomeSDK.needExternalToken = uniqueID != null && accessToken != null
            if (uniqueID != null && accessToken != null) {
                // another host user: the stored token is not theirs
                if (PrefRepository.Account.userKey != uniqueID) PrefRepository.Account.clear()
                PrefRepository.Account.userKey = uniqueID
                PrefRepository.Account.externalToken = accessToken
            }
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    DAUFunction.requestDAUSettings()
                } catch (e: PointHomeError) {
                    LogTracer.e { "PointHomeService -> requestDAUSettings -> ${e.message}" }
                }
            }
            PointHomeSlider(activity, slideHeight).build(callback)
        } catch (e: Exception) {
            LogTracer.e { "PointHomeService -> pointHomeFloatBuilder -> ${e.message}" }
            callback.onBuildFailed(PointHomeError.of(PointHomeErrorUnit.EXCEPTION, e.message ?: ""))
        }
    }
}
