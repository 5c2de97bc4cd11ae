/*
 * Posts a participant's ranking message for a roulette. Each call to invoke builds one
 * BehaviorExecutor with the participation id and the message in the request map, then executes it.
 * Only success or failure reaches the caller's callback, because the ResVoid body is dropped.
 */
package com.zenrovel.cashblock.business.data.behavior.service.roulette.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.basement.response.ResVoid
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType

internal class PostRankingMessage(
    private val behaviorContext: BehaviorContext,
) {
    /**
     * Each call creates and executes a new executor, and nothing is kept between calls. On success
     * the caller receives Unit. On failure the same error is wrapped again in a Failure typed for
     * this callback.
     */
    operator fun invoke(participateId: String, message: String, response: (BehaviorResult<Unit>) -> Unit) {
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            owner = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            type = "roulette/ranking",
            version = "1.0.0",
            method = BehaviorExecutor.Method.POST,
            request = hashMapOf<String, Any>(
                "participateID" to participateId,
                "message" to message
            ),
            responseClass = ResVoid::class.java,
            callback = { result ->
                when (result) {
                    is BehaviorResult.Success -> response(BehaviorResult.Success(Unit))
                    is BehaviorResult.Failure -> response(BehaviorResult.Failure(result.error))
                }
            }
        ).execute()
    }
}
