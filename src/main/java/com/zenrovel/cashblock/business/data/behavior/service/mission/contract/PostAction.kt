/*
 * Sends an action value for one mission as a POST to mission/action, API version 1.1.0, using the
 * BLOCK_BEARER token type. The MissionData result comes back through a callback, parsed by the
 * ResMission factory.
 */
package com.zenrovel.cashblock.business.data.behavior.service.mission.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.mission.response.ResMission
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.mission.entity.MissionData

internal class PostAction(private val behaviorContext: BehaviorContext) {
    /**
     * Callers use this as postAction(id, value) { ... }. The outcome reaches them only through
     * response, because invoke itself returns nothing.
     */
    operator fun invoke(missionId: String, actionValue: Int, response: (BehaviorResult<MissionData>) -> Unit) {
        // These keys are the names the request carries, so missionID differs in case from the
        // Kotlin parameter. Renaming a key changes what is sent.
        val map = hashMapOf<String, Any>("missionID" to missionId, "actionValue" to actionValue)
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            type = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            action = "mission/action",
            apiVersion = "1.1.0",
            method = BehaviorExecutor.Method.POST,
            params = map,
            factory = ResMission::class.java,
            callback = { response(it) }
        ).execute()
    }
}
