/*
 * Reports participation in a feed ad by POSTing the ad id, the device advertising id, a payload
 * and a placement id to version 1.1.0 of the feed path. invoke builds a BehaviorExecutor from the
 * shared BehaviorContext with the bearer token type. PostParticipateCallback turns the
 * ResFeedParticipate reply into a BehaviorResult<FeedParticipateData> for the caller's response
 * lambda.
 */
package com.zenrovel.cashblock.business.data.behavior.service.feed.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.feed.response.ResFeedParticipate
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.feed.entity.FeedParticipateData

internal class PostParticipate(
    private val behaviorContext: BehaviorContext
) {
    /**
     * All four strings are sent as given, empty ones included, unlike RetrieveList, which drops
     * empty values; the result arrives only through response.
     */
    operator fun invoke(
        adId: String,
        deviceAdid: String,
        payload: String,
        placementID: String,
        response: (BehaviorResult<FeedParticipateData>) -> Unit
    ) {
        // Same path and version as the GET in RetrieveList; only the method differs.
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            serviceTokenType = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            method = BehaviorExecutor.Method.POST,
            path = "advertising/feed/buzzvil",
            version = "1.1.0",
            requestParams = hashMapOf(
                "id" to adId,
                "deviceADID" to deviceAdid,
                "payload" to payload,
                "placementID" to placementID
            ),
            responseClass = ResFeedParticipate::class.java,
            callback = PostParticipateCallback(callback = response)
        ).execute()
    }
}
