/*
 * Fetches a page of notices. invoke sends offset and limit as Int entries of the request map to
 * support/notices and unwraps noticeList from ResNoticeList. The callback receives a
 * List<NoticeData> or the executor's error. It uses the same BLOCK_BASIC owner as the
 * single-notice lookup.
 */
package com.zenrovel.cashblock.business.data.behavior.service.support.contract.notice

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.support.response.notice.ResNoticeList
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.support.entity.NoticeData

internal class RetrieveNoticeList(
    private val behaviorContext: BehaviorContext,
) {
    /**
     * Because response is the last parameter, a caller can write invoke { ... } and keep the
     * defaults, which puts offset 0 and limit 50 in the map. invoke(50) { ... } keeps limit 50 and
     * sets offset to 50. No range check is made here.
     */
    operator fun invoke(offset: Int = 0, limit: Int = 50, response: (BehaviorResult<List<NoticeData>>) -> Unit) {
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            owner = BlockNetworkTokenType.BLOCK_BASIC,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            type = "support/notices",
            version = "1.0.0",
            method = BehaviorExecutor.Method.GET,
            request = hashMapOf<String, Any>(
                "offset" to offset,
                "limit" to limit
            ),
            responseClass = ResNoticeList::class.java,
            callback = { result ->
                when (result) {
                    is BehaviorResult.Success -> response(BehaviorResult.Success(result.data.noticeList))
                    is BehaviorResult.Failure -> response(BehaviorResult.Failure(result.error))
                }
            }
        ).execute()
    }
}
