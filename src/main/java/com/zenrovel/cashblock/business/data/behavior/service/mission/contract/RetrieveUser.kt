/*
 * Fetches the user's data for one mission as a GET on mission/user, API version 1.1.0, using the
 * BLOCK_BEARER token type. It returns MissionData through the callback and shares the ResMission
 * factory with PostAction.
 */
package com.zenrovel.cashblock.business.data.behavior.service.mission.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.mission.response.ResMission
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.mission.entity.MissionData

internal class RetrieveUser(private val behaviorContext: BehaviorContext) {
    operator fun invoke(missionId: String, response: (BehaviorResult<MissionData>) -> Unit) {
        // Only the mission id is sent, under the key missionID.
        val map = hashMapOf<String, Any>("missionID" to missionId)
        // The callback forwards the BehaviorResult untouched, so success and failure both reach
        // response exactly as BehaviorExecutor reports them.
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            type = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            action = "mission/user",
            apiVersion = "1.1.0",
            method = BehaviorExecutor.Method.GET,
            params = map,
            factory = ResMission::class.java,
            callback = { response(it) }
        ).execute()
    }
}
