/*
 * Sends one event log to the server: an event key plus optional parameters flattened into a JSON
 * object string. invoke first turns the parameter map into that string with makeEventLogParams. It
 * then builds a POST BehaviorExecutor from the shared BehaviorContext, tags it and sets
 * withIgnoreError(true) before calling execute. The outcome goes to a PostEventLogCallback, so the
 * caller gets no result back.
 */
package com.zenrovel.cashblock.business.data.behavior.service.app.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.response.ResVoid
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import org.json.JSONObject

internal class PostEventLog(
    private val behaviorContext: BehaviorContext
) {
    /**
     * Returns "{}" for a null or empty map, and also when any put or toString throws, so the
     * request always carries a JSON object string; e.g. a map of "screen" to "home" becomes
     * {"screen":"home"}.
     */
    private fun makeEventLogParams(eventParam: HashMap<String, Any>? = null): String {
        if (eventParam.isNullOrEmpty()) {
            return "{}"
        }
        return try {
            val jsonObject = JSONObject()
            for ((key, value) in eventParam) {
                jsonObject.put(key, value)
            }
            jsonObject.toString()
        } catch (e: Exception) {
            "{}"
        }
    }

    /**
     * The parameters travel as one string field, not as nested request entries, and appId is sent
     * both to the executor and inside the body as appID.
     */
    operator fun invoke(
        eventKey: String,
        eventParam: HashMap<String, Any>? = null
    ) {
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            serviceTokenType = BlockNetworkTokenType.BLOCK_BEARER,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            method = BehaviorExecutor.Method.POST,
            path = "log/event",
            version = "1.0.0",
            requestParams = hashMapOf(
                "appID" to behaviorContext.appId,
                "eventKey" to eventKey,
                "eventParam" to makeEventLogParams(eventParam)
            ),
            responseClass = ResVoid::class.java,
            callback = PostEventLogCallback()
        ).withTag(tag = "postEventLog").withIgnoreError(ignoreError = true).execute()
    }
}
