/*
 * Fetches one roulette game by id. invoke uses the app id from the shared BehaviorContext twice:
 * as executor configuration and as the appID request entry, next to rouletteID. It then unwraps
 * the roulette field of the ResRouletteView response, so callers get RouletteData rather than the
 * response wrapper.
 */
package com.zenrovel.cashblock.business.data.behavior.service.roulette.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.roulette.response.ResRouletteView
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.roulette.entity.RouletteData

internal class Retrieve(
    private val behaviorContext: BehaviorContext,
) {
    /**
     * A new executor is built and run per call. The when below maps each result the executor
     * delivers to one call of response, and a failure carries the executor's error unchanged.
     */
    operator fun invoke(rouletteId: String, response: (BehaviorResult<RouletteData>) -> Unit) {
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            owner = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            type = "roulette/game",
            version = "1.0.0",
            method = BehaviorExecutor.Method.GET,
            request = hashMapOf<String, Any>(
                "appID" to behaviorContext.appId,
                "rouletteID" to rouletteId
            ),
            responseClass = ResRouletteView::class.java,
            callback = { result ->
                when (result) {
                    is BehaviorResult.Success -> response(BehaviorResult.Success(result.data.roulette))
                    is BehaviorResult.Failure -> response(BehaviorResult.Failure(result.error))
                }
            }
        ).execute()
    }
}
