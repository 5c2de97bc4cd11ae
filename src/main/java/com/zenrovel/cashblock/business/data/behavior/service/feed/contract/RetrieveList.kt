/*
 * Fetches a page of feed ads with GET, sending device, placement, paging, user and location
 * details as request parameters. invoke gathers every argument into a map and drops each entry
 * whose value equals the empty string. It hands the remaining map to a BehaviorExecutor built from
 * the shared BehaviorContext. RetrieveListCallback turns the ResFeedList reply into a
 * BehaviorResult<FeedData> for the response lambda.
 */
package com.zenrovel.cashblock.business.data.behavior.service.feed.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.feed.response.ResFeedList
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.feed.entity.FeedData
import com.zenrovel.cashblock.domain.model.user.entity.UserGender

internal class RetrieveList(
    private val behaviorContext: BehaviorContext
) {
    /**
     * Defaults are targetFill 10 and gender UserGender.MALE.value, while every other optional
     * string defaults to empty and so is omitted; a call without cursor sends no cursor key.
     */
    operator fun invoke(
        deviceAdid: String,
        targetFill: Int = 10,
        cursor: String = "",
        placementID: String,
        birthday: String = "",
        gender: String = UserGender.MALE.value,
        ifv: String = "",
        carrier: String = "",
        deviceName: String = "",
        latitude: String = "",
        longitude: String = "",
        userAgent: String = "",
        response: (BehaviorResult<FeedData>) -> Unit
    ) {
        // empty values are left out of the request
        val requestParams = hashMapOf<String, Any>(
            "deviceADID" to deviceAdid,
            "targetFill" to targetFill,
            "cursor" to cursor,
            "placementID" to placementID,
            "birthday" to birthday,
            "gender" to gender,
            "ifv" to ifv,
            "carrier" to carrier,
            "device_name" to deviceName,
            "latitude" to latitude,
            "longitude" to longitude,
            "user_agent" to userAgent
        ).filterValues { it != "" }

        // targetFill is an Int and never equals "", so it is always sent; deviceADID, placementID
        // and gender are dropped too if passed empty, e.g. placementID = "" means no placementID
        // key at all.
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            serviceTokenType = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            method = BehaviorExecutor.Method.GET,
            path = "advertising/feed/buzzvil",
            version = "1.1.0",
            requestParams = requestParams,
            responseClass = ResFeedList::class.java,
            callback = RetrieveListCallback(callback = response)
        ).execute()
    }
}
