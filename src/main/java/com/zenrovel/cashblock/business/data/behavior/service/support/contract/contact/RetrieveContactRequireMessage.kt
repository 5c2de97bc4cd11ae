/*
 * Looks up the required message for a reward contact request tied to an advertisement. invoke
 * sends the advertise id under advertiseID to support/contact/reward/info with a GET. It narrows
 * the ResContactRewardRequireMessage response to its requireMessage field before handing it to the
 * caller as RewardContactRequireMessageData.
 */
package com.zenrovel.cashblock.business.data.behavior.service.support.contract.contact

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.support.response.contact.ResContactRewardRequireMessage
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.support.entity.RewardContactRequireMessageData

internal class RetrieveContactRequireMessage(
    private val behaviorContext: BehaviorContext,
) {
    /**
     * Unlike the notice calls in the support package, this one passes BLOCK_BEARER as owner, the
     * same token type the roulette calls use. A failure passes the executor's error through
     * unchanged in a new Failure.
     */
    operator fun invoke(advertiseId: String, response: (BehaviorResult<RewardContactRequireMessageData>) -> Unit) {
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            owner = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            type = "support/contact/reward/info",
            version = "1.0.0",
            method = BehaviorExecutor.Method.GET,
            request = hashMapOf<String, Any>(
                "advertiseID" to advertiseId
            ),
            responseClass = ResContactRewardRequireMessage::class.java,
            callback = { result ->
                when (result) {
                    is BehaviorResult.Success -> response(BehaviorResult.Success(result.data.requireMessage))
                    is BehaviorResult.Failure -> response(BehaviorResult.Failure(result.error))
                }
            }
        ).execute()
    }
}
