/*
 * Exposes feed participation and feed list requests by forwarding each call's arguments to a
 * lazily built FeedDataBehavior.Feed. The raw result is then handed to the inherited sendResponse,
 * which delivers it to the caller's callback as an InteractDataResult.
 */
package com.zenrovel.cashblock.business.data.interact.service.feed

import android.content.Context

import com.zenrovel.cashblock.business.data.behavior.service.feed.FeedDataBehavior
import com.zenrovel.cashblock.business.data.interact.basement.InteractDataContract
import com.zenrovel.cashblock.business.data.interact.basement.InteractDataResult
import com.zenrovel.cashblock.domain.basement.block.IBlockConfig
import com.zenrovel.cashblock.domain.model.feed.entity.FeedData
import com.zenrovel.cashblock.domain.model.feed.entity.FeedParticipateData
import com.zenrovel.cashblock.domain.model.user.entity.UserGender

internal object FeedInteractor {

    class Feed(private val context: Context, private val blockConfig: IBlockConfig) : InteractDataContract(context, blockConfig) {

        /**
         * Built from the base class's behaviorContext on the first request, then reused for every
         * later call on this instance.
         */
        private val behavior by lazy { FeedDataBehavior.Feed(behaviorContext) }

        fun postParticipate(
            adId: String,
            deviceAdid: String,
            payload: String,
            placementID: String,
            response: (InteractDataResult<FeedParticipateData>) -> Unit
        ) {
            behavior.postParticipate.invoke(adId, deviceAdid, payload, placementID) {
                // In this method the result reaches the caller's callback only through
                // sendResponse.
                this.sendResponse(it, response)
            }
        }

        /**
         * Omitted arguments fall back to the defaults declared here before being passed on, for
         * example 10 for targetFill and UserGender.FEMALE's value for gender.
         */
        fun retrieveList(
            deviceAdid: String,
            targetFill: Int = 10,
            cursor: String = "",
            placementID: String,
            birthday: String = "",
            gender: String = UserGender.FEMALE.value,
            ifv: String = "",
            carrier: String = "",
            deviceName: String = "",
            latitude: String = "",
            longitude: String = "",
            userAgent: String = "",
            response: (InteractDataResult<FeedData>) -> Unit
        ) {
            // Arguments go to the behavior by position, so this order must match the behavior's
            // parameter order.
            this.behavior.retrieveList.invoke(
                deviceAdid, targetFill, cursor, placementID,
                birthday, gender, ifv, carrier, deviceName, latitude, longitude, userAgent
            ) {
                this.sendResponse(it, response)
            }
        }
    }
}
