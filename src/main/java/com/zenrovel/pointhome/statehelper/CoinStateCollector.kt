/*
 * Turns each validation result from the flow into a coin state on the owning FloatingButtonState.
 * A successful result starts a coin request, and its cash, color and icon fill a Success state. A
 * failed result, or a PointHomeError thrown by the request, sets an Error state. Updates go
 * straight into the owner's mutable flow, so observers of coinState see each one.
 */
package com.zenrovel.pointhome.statehelper

import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.core.utils.error.PointHomeErrorUnit
import com.zenrovel.pointhome.core.utils.toBooleanValue
import com.zenrovel.pointhome.network.entity.ButtonFunctions
import com.zenrovel.pointhome.network.response.ResAbleCoin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class CoinStateCollector(private val owner: FloatingButtonState, private val scope: CoroutineScope) :
    FlowCollector<PointHomeDataValidate.RequestResult> {
    override suspend fun emit(value: PointHomeDataValidate.RequestResult) {
        updateCoinState(value)
    }

    private suspend fun updateCoinState(requestResult: PointHomeDataValidate.RequestResult) {
        if (requestResult.isSuccess) {
            try {
                // Channeling sessions that still need agreement use the channeling coin request
                owner._coinState.value = when (PointHomeSDK.sessionData.isChanneling && JSONObject(PointHomeSDK.sessionData.loginRaw.ifEmpty { "{}" }).toBooleanValue("needAgreement", false)) {
                    true -> with(ButtonFunctions.getCoinWithChanneling()) { FloatingButtonState.CoinState.Success(coinValue = cash, colorRes = colorRes, iconRes = iconRes) }
                    false -> with(ButtonFunctions.getCoin()) { FloatingButtonState.CoinState.Success(coinValue = cash, colorRes = colorRes, iconRes = iconRes) }
                }
            } catch (error: PointHomeError) {
                // The thrown error itself is dropped: the state carries the result's own error if
                // it has one, otherwise a generic EXCEPTION error.
                owner._coinState.value = FloatingButtonState.CoinState.Error(error = requestResult.error ?: PointHomeError.of(PointHomeErrorUnit.EXCEPTION))
            }
        } else {
            owner._coinState.value = FloatingButtonState.CoinState.Error(error = requestResult.error ?: PointHomeError.of(PointHomeErrorUnit.EXCEPTION))
        }
    }
}
