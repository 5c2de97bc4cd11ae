/*
 * Turns a JSON response into a RewardBoxViewData by reading the box object, its four nested ad
 * settings and its image list. mapper is the entry point, overriding BehaviorFactory. It builds
 * each nested part with a private make helper and stores the finished object in result. A missing
 * nested object falls back to that entity's no-argument constructor, and a missing box leaves
 * result unchanged.
 */
package com.zenrovel.cashblock.business.data.behavior.service.rewardbox.response

import com.zenrovel.cashblock.business.data.behavior.basement.BehaviorFactory
import com.zenrovel.cashblock.domain.model.rewardhbox.entity.RewardBoxAdSetBottomBanner
import com.zenrovel.cashblock.domain.model.rewardhbox.entity.RewardBoxAdSetClose
import com.zenrovel.cashblock.domain.model.rewardhbox.entity.RewardBoxAdSetOpen
import com.zenrovel.cashblock.domain.model.rewardhbox.entity.RewardBoxAdSetPopup
import com.zenrovel.cashblock.domain.model.rewardhbox.entity.RewardBoxImageData
import com.zenrovel.cashblock.domain.model.rewardhbox.entity.RewardBoxViewData
import com.zenrovel.cashblock.domain.support.extension.toBooleanValue
import com.zenrovel.cashblock.domain.support.extension.toFloatValue
import com.zenrovel.cashblock.domain.support.extension.toIntValue
import com.zenrovel.cashblock.domain.support.extension.toJSONArrayValue
import com.zenrovel.cashblock.domain.support.extension.toJSONObjectValue
import com.zenrovel.cashblock.domain.support.extension.toLongValue
import com.zenrovel.cashblock.domain.support.extension.toStringValue
import com.zenrovel.cashblock.domain.support.extension.until

import org.json.JSONArray
import org.json.JSONObject

internal class ResRewardBoxView : BehaviorFactory() {
    /**
     * Starts as RewardBoxViewData.of() and is replaced only when mapper finds a box object. Only
     * this class can assign it.
     */
    var result: RewardBoxViewData = RewardBoxViewData.of()
        private set

    /**
     * Splits on every comma with no trimming, so "a,b" gives [a, b], "a, b" gives [a, " b"], and
     * text with no comma gives a one-element list.
     */
    private fun makeAdUnusualNetwork(unusualNetwork: String): List<String> = unusualNetwork.split(",").toMutableList()

    /**
     * Reads adSetBottomBanner from box. If that key yields no object, the banner entity is built
     * with its own defaults, so the result is never null.
     */
    private fun makeBoxAdSetBottomBanner(box: JSONObject): RewardBoxAdSetBottomBanner {
        return box.toJSONObjectValue("adSetBottomBanner")?.let {
            RewardBoxAdSetBottomBanner(
                adUse = it.toBooleanValue("adUse"),
                placementID = it.toStringValue("placementID")
            )
        } ?: RewardBoxAdSetBottomBanner()
    }

    /**
     * Same pattern as the banner, with the extra adPass flag, read from adSetClose.
     */
    private fun makeBoxAdSetClose(box: JSONObject): RewardBoxAdSetClose {
        return box.toJSONObjectValue("adSetClose")?.let {
            RewardBoxAdSetClose(
                adUse = it.toBooleanValue("adUse"),
                adPass = it.toBooleanValue("adPass"),
                placementID = it.toStringValue("placementID")
            )
        } ?: RewardBoxAdSetClose()
    }

    /**
     * Mirrors makeBoxAdSetClose but reads adSetOpen.
     */
    private fun makeBoxAdSetOpen(box: JSONObject): RewardBoxAdSetOpen {
        return box.toJSONObjectValue("adSetOpen")?.let {
            RewardBoxAdSetOpen(
                adUse = it.toBooleanValue("adUse"),
                adPass = it.toBooleanValue("adPass"),
                placementID = it.toStringValue("placementID")
            )
        } ?: RewardBoxAdSetOpen()
    }

    /**
     * When adSetPopup is absent, none of the fallback arguments below apply, and
     * RewardBoxAdSetPopup() supplies its own values instead.
     */
    private fun makeBoxAdSetPopup(box: JSONObject): RewardBoxAdSetPopup {
        return box.toJSONObjectValue("adSetPopup")?.let {
            // The second arguments (7, 0L, 1.0F, 0.0F, 1.2F, 0.5F) are fallbacks handed to the
            // extension readers. adUnusualNetwork arrives as one comma-separated string and is
            // stored as a list.
            RewardBoxAdSetPopup(
                adUse = it.toBooleanValue("adUse"),
                adPass = it.toBooleanValue("adPass"),
                adTimming = it.toIntValue("adTimming", 7),
                adCloseButtonDelayTime = it.toLongValue("adCloseButtonDelayTime", 0L),
                adCloseButtonSizeRate = it.toFloatValue("adCloseButtonSizeRate", 1.0F),
                adCloseButtonPositionRate = it.toFloatValue("adCloseButtonPositionRate", 0.0F),
                adCloseButtonUnusualPositionRate = it.toFloatValue("adCloseButtonUnusualPositionRate", 1.2F),
                adViewCenterInScreen = it.toBooleanValue("adViewCenterInScreen"),
                adViewPositionRate = it.toFloatValue("adViewPositionRate", 0.5F),
                adUnusualNetwork = makeAdUnusualNetwork(it.toStringValue("adUnusualNetwork")),
                placementID = it.toStringValue("placementID")
            )
        } ?: RewardBoxAdSetPopup()
    }

    /**
     * Collects boxImages entries in the order until visits them, and a null array gives an empty
     * list. position is copied as read and is not used for sorting.
     */
    private fun makeBoxImageList(boxImageItems: JSONArray?): List<RewardBoxImageData> = mutableListOf<RewardBoxImageData>().also { boxImages ->
        boxImageItems?.until { boxImageItem ->
            boxImageItem.toJSONObjectValue()?.also { boxImage ->
                val boxImageData = RewardBoxImageData(
                    position = boxImage.toIntValue("position", 0),
                    imageUrl = boxImage.toStringValue("imageUrl")
                )
                // Only items that toJSONObjectValue turns into an object reach this add; the rest
                // are skipped silently.
                boxImages.add(boxImageData)
            }
        }
    }

    /**
     * Builds a fresh RewardBoxViewData on each call. Top-level fields are read straight from box,
     * and nested ones come through the make helpers.
     */
    override fun mapper(responseValue: String) {
        // JSONObject throws JSONException when the text is not a JSON object, so malformed input
        // never reaches result.
        val rootJsonObject = JSONObject(responseValue)
        // Without a box object nothing is assigned, and result keeps its earlier value, either the
        // default or one from a previous call.
        rootJsonObject.toJSONObjectValue("box")?.also { box ->
            result = RewardBoxViewData(
                boxID = box.toStringValue("boxID"),
                boxName = box.toStringValue("boxName"),
                startTitle = box.toStringValue("startTitle"),
                startMessage = box.toStringValue("startMessage"),
                touchTitle = box.toStringValue("touchTitle"),
                touchMessage = box.toStringValue("touchMessage"),
                touchCount = box.toIntValue("touchCount"),
                remainCount = box.toIntValue("remainCount"),
                isActive = box.toBooleanValue("isActive"),
                welcomeUse = box.toBooleanValue("welcomeUse"),
                period = box.toIntValue("period"),
                limitCount = box.toIntValue("limitCount"),
                rewardButtonText = box.toStringValue("rewardButtonText"),
                adSetBottomBanner = this.makeBoxAdSetBottomBanner(box),
                adSetOpen = this.makeBoxAdSetOpen(box),
                adSetClose = this.makeBoxAdSetClose(box),
                adSetPopup = this.makeBoxAdSetPopup(box),
                boxImages = this.makeBoxImageList(box.toJSONArrayValue("boxImages"))
            )
        }
    }
}
