/*
 * Fetches a single notice by id. invoke builds a GET executor for support/notice with noticeID in
 * the request map and executes it once. It unwraps the notice field of ResNotice, so the callback
 * receives NoticeData or the error from the executor.
 */
package com.zenrovel.cashblock.business.data.behavior.service.support.contract.notice

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.support.response.notice.ResNotice
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.support.entity.NoticeData

internal class RetrieveNotice(
    private val behaviorContext: BehaviorContext,
) {
    /**
     * Passes BLOCK_BASIC as owner rather than the BLOCK_BEARER used by the roulette and contact
     * calls. Both notice calls make this choice, so changing one without the other would give them
     * different token types.
     */
    operator fun invoke(noticeId: String, response: (BehaviorResult<NoticeData>) -> Unit) {
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            owner = BlockNetworkTokenType.BLOCK_BASIC,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            type = "support/notice",
            version = "1.0.0",
            method = BehaviorExecutor.Method.GET,
            request = hashMapOf<String, Any>(
                "noticeID" to noticeId
            ),
            responseClass = ResNotice::class.java,
            callback = { result ->
                when (result) {
                    is BehaviorResult.Success -> response(BehaviorResult.Success(result.data.notice))
                    is BehaviorResult.Failure -> response(BehaviorResult.Failure(result.error))
                }
            }
        ).execute()
    }
}
