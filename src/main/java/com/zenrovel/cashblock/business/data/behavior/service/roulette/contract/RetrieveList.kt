/*
 * Lists the roulette games for the current app. It follows the single-game lookup but targets
 * roulette/games at version 1.1.0 and sends only appID, taken from the BehaviorContext. It unwraps
 * rouletteList from ResRouletteList, so callers receive a plain List<RouletteData> or the
 * executor's error.
 */
package com.zenrovel.cashblock.business.data.behavior.service.roulette.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.roulette.response.ResRouletteList
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.roulette.entity.RouletteData

internal class RetrieveList(
    private val behaviorContext: BehaviorContext,
) {
    /**
     * Takes no filter or paging arguments. The request map is built from the context alone, so
     * every call for the same context sends the same map.
     */
    operator fun invoke(response: (BehaviorResult<List<RouletteData>>) -> Unit) {
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            owner = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            type = "roulette/games",
            version = "1.1.0",
            method = BehaviorExecutor.Method.GET,
            request = hashMapOf<String, Any>(
                "appID" to behaviorContext.appId
            ),
            responseClass = ResRouletteList::class.java,
            callback = { result ->
                when (result) {
                    is BehaviorResult.Success -> response(BehaviorResult.Success(result.data.rouletteList))
                    is BehaviorResult.Failure -> response(BehaviorResult.Failure(result.error))
                }
            }
        ).execute()
    }
}
