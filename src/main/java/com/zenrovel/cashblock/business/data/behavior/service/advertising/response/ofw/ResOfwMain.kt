/*
 * Turns a JSON response string into OfwMainData entries: mapper parses the text, takes the
 * responseItems array and appends one entry to result for each item that until hands to its
 * lambda. Callers read result after mapper has run.
 */
package com.zenrovel.cashblock.business.data.behavior.service.advertising.response.ofw

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorFactory
import com.zenrovel.cashblock.domain.model.ofw.entity.OfwMainData
import com.zenrovel.cashblock.domain.support.extension.until
import com.zenrovel.cashblock.domain.support.extension.toIntValue
import com.zenrovel.cashblock.domain.support.extension.toJSONArrayValue
import com.zenrovel.cashblock.domain.support.extension.toStringValue

import org.json.JSONObject

internal class ResOfwMain : BehaviorFactory() {
    /**
     * Nothing here clears this list, so calling mapper twice keeps the first response's entries
     * and adds the second's after them.
     */
    val result = mutableListOf<OfwMainData>()

    override fun mapper(responseValue: String) {
        // Malformed text makes the JSONObject constructor throw JSONException. If toJSONArrayValue
        // returns null, the safe call skips the loop and result stays unchanged.
        JSONObject(responseValue).toJSONArrayValue("responseItems")?.until { item ->
            result.add(
                item.run {
                    // Each JSON key is read into the property of the same name.
                    OfwMainData(
                        advertiseID = toStringValue("advertiseID"),
                        productID = toStringValue("productID"),
                        badgeIconUrl = toStringValue("badgeIconUrl"),
                        title = toStringValue("title"),
                        displayTitle = toStringValue("displayTitle"),
                        iconUrl = toStringValue("iconUrl"),
                        state = toIntValue("state"),
                        userGuide = toStringValue("userGuide"),
                        actionName = toStringValue("actionName"),
                        reward = toIntValue("reward"),
                        packageName = toStringValue("packageName"),
                        journeyState = toIntValue("journeyState"),
                        actionBGColor = toStringValue("actionBGColor"),
                        additionalDescription = toStringValue("additionalDescription")
                    )
                }
            )
        }
    }
}
