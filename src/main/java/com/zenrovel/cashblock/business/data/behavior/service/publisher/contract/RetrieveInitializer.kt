/*
 * Runs the app/initialize GET, API version 1.0.0, sending the publisher id, the app key and the
 * publisherAAID value. The PublisherData result is parsed by ResPublisher and handed back through
 * a callback.
 */
package com.zenrovel.cashblock.business.data.behavior.service.publisher.contract

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorContext
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorExecutor
import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorResult
import com.zenrovel.cashblock.business.data.behavior.service.publisher.respose.ResPublisher
import com.zenrovel.cashblock.domain.model.basement.entity.BlockNetworkTokenType
import com.zenrovel.cashblock.domain.model.publisher.entity.PublisherData

internal class RetrieveInitializer(private val behaviorContext: BehaviorContext) {
    /**
     * All three identifiers are non-null Strings and go into the request as given. The result is
     * delivered only via response.
     */
    operator fun invoke(
        publisherID: String,
        publisherAppKey: String,
        publisherAAID: String,
        response: (BehaviorResult<PublisherData>) -> Unit
    ) {
        // publisherAAID is sent under the key deviceADID. The map keys, not the parameter names,
        // are what the request carries, so renaming a parameter is harmless but changing a key is
        // not.
        val map = hashMapOf<String, Any>(
            "publisherID" to publisherID,
            "publisherAppKey" to publisherAppKey,
            "deviceADID" to publisherAAID,
        )
        // Unlike the mission calls, this one uses token type UNDEFINE rather than BLOCK_BEARER and
        // API version 1.0.0.
        BehaviorExecutor(
            context = behaviorContext.context,
            appId = behaviorContext.appId,
            type = BlockNetworkTokenType.UNDEFINE,
            behaviorVerifier = behaviorContext.behaviorVerifier,
            action = "app/initialize",
            apiVersion = "1.0.0",
            method = BehaviorExecutor.Method.GET,
            params = map,
            factory = ResPublisher::class.java,
            callback = { response(it) }
        ).execute()
    }
}
