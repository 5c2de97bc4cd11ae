/*
 * Pulls remote block settings through AppInteractor.Settings and rebuilds the whole settings tree
 * from the returned JSON when the server's update time calls for it, storing it in the bucket
 * config for the current session type. Control runs from synchronization to
 * BucketConfigFactory.retrieve and needUpdate, then to requestFetch, which builds a
 * BlockSettingEntity from the make helpers, calls update on the bucket config and only then
 * records the new version through syncVersion. Each make helper turns one JSON section into its
 * setting type and takes a field's value from a freshly built default instance whenever the
 * section or key is absent, so a partial payload still yields a complete tree. isSynced treats any
 * stored version above zero as a finished sync.
 */
package com.zenrovel.cashblock.business.usecase.remoteconfig

import android.content.Context

import com.zenrovel.cashblock.business.data.interact.basement.InteractDataResult
import com.zenrovel.cashblock.business.data.interact.service.app.AppInteractor
import com.zenrovel.cashblock.domain.basement.block.BlockSessionType
import com.zenrovel.cashblock.domain.basement.block.IBlockConfig
import com.zenrovel.cashblock.domain.model.remote.entity.BlockSettingEntity
import com.zenrovel.cashblock.domain.model.remote.entity.item.AdsProviderKey
import com.zenrovel.cashblock.domain.model.remote.entity.item.AppInfoSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.AppPropertySetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.BannerViewSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.CashBoxSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.ConfigViewSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.FeedContentSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.HeaderViewSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.MissionSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.NotificationSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.OfferwallSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.RewardBannerSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.RewardContentSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.RouletteSetting
import com.zenrovel.cashblock.domain.support.extension.toBooleanValue
import com.zenrovel.cashblock.domain.support.extension.toIntValue
import com.zenrovel.cashblock.domain.support.extension.toJSONObjectValue
import com.zenrovel.cashblock.domain.support.extension.toStringValue

import org.json.JSONObject

/**
 * Holds no mutable state, so every call looks up the bucket config again and nothing is cached
 * between synchronizations.
 */
object BucketSynchronizer {
    private const val sourceName = "BucketSyncUseCase"

    /**
     * Reports the outcome through synchronized rather than a return value. It receives true when
     * the stored data needs no update or the fetched settings were saved. It receives false when
     * the settings request fails or requestFetch catches a Throwable. synchronized is invoked from
     * inside the onResult lambda, so it runs wherever retrieveSettings delivers its result.
     */
    fun synchronization(
        blockContext: Context,
        blockConfig: IBlockConfig,
        synchronized: (Boolean) -> Unit
    ) {
        // A new Settings interactor is built for each call, and all further work happens inside
        // onResult.
        AppInteractor.Settings(blockContext, blockConfig).retrieveSettings(
            onResult = { resultEntity ->
                when (resultEntity) {
                    is InteractDataResult.Success -> {
                        // The bucket config is looked up by the config's blockSessionType, so the
                        // version compared below is the one stored for that session type.
                        val versionResult = BucketConfigFactory.retrieve(blockContext, blockConfig.blockSessionType)
                        // When needUpdate reports false for this updateDateTime, nothing is parsed
                        // or written and the result counts as success.
                        val updateResult = if (versionResult.needUpdate(updateDateTime = resultEntity.contract.updateDateTime)) {
                            // updateDateTime is passed along so that it becomes the stored version
                            // once the new settings have been saved.
                            requestFetch(
                                blockBucketConfig = versionResult,
                                response = resultEntity.contract.settings,
                                updateDateTime = resultEntity.contract.updateDateTime
                            )
                        } else true
                        // The success path delivers one callback, carrying either the fetch
                        // outcome or true for a store that needed no update.
                        synchronized(updateResult)
                    }

                    is InteractDataResult.Failure -> {
                        // On a failed request the stored settings and version are left as they
                        // were, so isSynced keeps its previous answer.
                        synchronized(false)
                    }
                }
            }
        )
    }

    /**
     * Visible within the module, so callers there can apply a JSON payload to a bucket config
     * directly, without the settings request. Returns true when there is nothing to store or when
     * both data and version were written. Returns false when any Throwable escapes parsing or
     * saving. The version is written after update, so a throw inside update or any make helper
     * leaves the stored version unchanged.
     */
    internal fun requestFetch(
        blockBucketConfig: BucketConfigFactory.BaseBucketConfig,
        response: JSONObject?,
        updateDateTime: Long
    ): Boolean {
        // The catch covers Throwable, not just Exception, so errors thrown while building or
        // saving the entity also become a false result instead of propagating out of onResult.
        try {
            // A null settings object counts as success but writes neither data nor version. If no
            // version was stored earlier, isSynced therefore stays false after this.
            if (response == null) {
                return true
            }

            // merge settings
            val defaultValue = BlockSettingEntity()
            // save blockBucketConfig
            blockBucketConfig.update(
                data = BlockSettingEntity(
                    appProperty = makeAppProperty(item = response.toJSONObjectValue(key = "appProperty")),
                    appInfo = makeAppInfoSetting(item = response.toJSONObjectValue(key = "appInfo")),
                    roulette = makeRouletteSettings(item = response.toJSONObjectValue(key = "roulette")),
                    offerwall = makeOfferwallSetting(item = response.toJSONObjectValue(key = "offerwall")),
                    feedContent = makeFeedContentItem(item = response.toJSONObjectValue(key = "feedContent")),
                    rewardContent = makeRewardContentItem(item = response.toJSONObjectValue(key = "rewardContent"))
                )
            )

            // merge version or update
            syncVersion(
                blockBucketConfig = blockBucketConfig,
                version = updateDateTime
            )
            return true

        } catch (exception: Throwable) {
            // Failures yield false without rethrowing, so the caller only ever sees the Boolean.
            return false
        }
    }

    /**
     * Records version on the bucket config with a fixed processId. It is called only from
     * requestFetch, after update has returned.
     */
    private fun syncVersion(
        blockBucketConfig: BucketConfigFactory.BaseBucketConfig,
        version: Long,
    ) {
        blockBucketConfig.updateVersion(
            version = version,
            processId = 43
        )
    }

    /** ========================================================================================
     *  region Synchronizer Utils
     *  ========================================================================================
     */

    private fun makeAppProperty(item: JSONObject?): AppPropertySetting {
        val defaultValue = AppPropertySetting()
        // Only the buzzAd section of appProperty is read; other keys in that object are ignored.
        return AppPropertySetting(
            buzzAd = makeAppPropertyBuzzAd(item = item?.toJSONObjectValue(key = "buzzAd"))
        )
    }

    private fun makeAppPropertyBuzzAd(item: JSONObject?): AppPropertySetting.BuzzAd {
        // Two fallbacks guard each field. The default argument handed to toStringValue comes from
        // this fresh BuzzAd instance, and the elvis after it covers a null item, where the safe
        // call yields null. For example, a missing appProperty gives item = null, so feedUnitId
        // ends up as BuzzAd().feedUnitId. Most helpers below repeat this pattern.
        val defaultValue = AppPropertySetting.BuzzAd()
        return AppPropertySetting.BuzzAd(
            feedUnitId = item?.toStringValue(key = "feedUnitId", default = defaultValue.feedUnitId)
                ?: defaultValue.feedUnitId
        )
    }

    /**
     * Builds the five appInfo fields, three strings and two flags, each falling back to the
     * matching AppInfoSetting() value.
     */
    private fun makeAppInfoSetting(item: JSONObject?): AppInfoSetting {
        val defaultValue = AppInfoSetting()
        return AppInfoSetting(
            appCompanyName = item?.toStringValue(key = "appCompanyName", default = defaultValue.appCompanyName)
                ?: defaultValue.appCompanyName,
            appName = item?.toStringValue(key = "appName", default = defaultValue.appName)
                ?: defaultValue.appName,
            appStoreUrl = item?.toStringValue(key = "appStoreUrl", default = defaultValue.appStoreUrl)
                ?: defaultValue.appStoreUrl,
            allowAgeVerification = item?.toBooleanValue(key = "allowAgeVerification", default = defaultValue.allowAgeVerification)
                ?: defaultValue.allowAgeVerification,
            allowAdidChangePopup = item?.toBooleanValue(key = "allowAdidChangePopup", default = defaultValue.allowAdidChangePopup)
                ?: defaultValue.allowAdidChangePopup
        )
    }

    /**
     * Roulette carries its own names and flags plus eleven nested sections. Each section is handed
     * to its helper as null when roulette or that key is missing, so every nested setting still
     * gets its defaults. The offerwall, feedContent and rewardContent built here come from
     * roulette's own sub-objects and are independent of the same-named top-level sections parsed
     * in requestFetch.
     */
    private fun makeRouletteSettings(item: JSONObject?): RouletteSetting {
        val defaultValue = RouletteSetting()
        return RouletteSetting(
            name = item?.toStringValue(key = "name", default = defaultValue.name)
                ?: defaultValue.name,
            campaign = item?.toStringValue(key = "campaign", default = defaultValue.campaign)
                ?: defaultValue.campaign,
            pointName = item?.toStringValue(key = "pointName", default = defaultValue.pointName)
                ?: defaultValue.pointName,
            tooltipMessage = item?.toStringValue(key = "tooltipMessage", default = defaultValue.tooltipMessage)
                ?: defaultValue.tooltipMessage,
            allowTicketBox = item?.toBooleanValue(key = "allowTicketBox", default = defaultValue.allowTicketBox)
                ?: defaultValue.allowTicketBox,
            allowOfferwall = item?.toBooleanValue(key = "allowOfferwall", default = defaultValue.allowOfferwall)
                ?: defaultValue.allowOfferwall,
            allowChannelTalk = item?.toBooleanValue(key = "allowChannelTalk", default = defaultValue.allowChannelTalk)
                ?: defaultValue.allowChannelTalk,
            allowFeedContent = item?.toBooleanValue(key = "allowFeedContent", default = defaultValue.allowFeedContent)
                ?: defaultValue.allowFeedContent,
            allowRewardContent = item?.toBooleanValue(key = "allowRewardContent", default = defaultValue.allowRewardContent)
                ?: defaultValue.allowRewardContent,
            allowWinnerBoard = item?.toBooleanValue(key = "allowWinnerBoard", default = defaultValue.allowWinnerBoard)
                ?: defaultValue.allowWinnerBoard,
            cashBox = makeCashBoxItem(item?.toJSONObjectValue(key = "cashBox")),
            mission = makeMissionItem(item?.toJSONObjectValue(key = "mission")),
            adsProviderKey = makeAdsProviderKey(item?.toJSONObjectValue(key = "adsProviderKey")),
            headerView = makeHeaderViewSetting(item?.toJSONObjectValue(key = "headerView")),
            configView = makeConfigViewSetting(item?.toJSONObjectValue(key = "configView")),
            bannerView = makeBannerViewItem(item?.toJSONObjectValue(key = "bannerView")),
            notification = makeNotificationItem(item?.toJSONObjectValue(key = "notification")),
            rewardBanner = makeRewardBannerItem(item?.toJSONObjectValue(key = "rewardBanner")),
            offerwall = makeOfferwallSetting(item?.toJSONObjectValue(key = "offerwall")),
            feedContent = makeFeedContentItem(item?.toJSONObjectValue(key = "feedContent")),
            rewardContent = makeRewardContentItem(item?.toJSONObjectValue(key = "rewardContent")),
        )
    }

    /**
     * The present-object branch takes no fallbacks from a default instance: a missing mezzoMedia
     * object or code gives a literal 0. A null item instead returns AdsProviderKey() as is, so an
     * empty object and a null item may produce different results.
     */
    private fun makeAdsProviderKey(item: JSONObject?): AdsProviderKey {
        return when (item) {
            null -> AdsProviderKey()
            else -> {
                val mezzoMedia = item.toJSONObjectValue("mezzoMedia")
                AdsProviderKey(
                    mezzoMedia = AdsProviderKey.MezzoMedia(
                        mediaCode = mezzoMedia?.toIntValue(key = "mediaCode", default = 0) ?: 0,
                        publisherCode = mezzoMedia?.toIntValue(key = "publisherCode", default = 0) ?: 0,
                        rewardPID = mezzoMedia?.toIntValue(key = "rewardPID", default = 0) ?: 0
                    )
                )
            }
        }
    }

    /**
     * closeType is read from the JSON key mainViewCloseType, not closeType, and mapped through
     * CloseType.from. A null item or an absent key passes 0 to from, whatever HeaderViewSetting()
     * holds. This helper serves both the roulette and the offerwall headerView sections.
     */
    private fun makeHeaderViewSetting(item: JSONObject?): HeaderViewSetting {
        val defaultValue = HeaderViewSetting()
        return HeaderViewSetting(
            closeType = HeaderViewSetting.CloseType.from(item?.toIntValue(key = "mainViewCloseType", default = 0) ?: 0),
            allowMenuHelp = item?.toBooleanValue(key = "allowMenuHelp", default = defaultValue.allowMenuHelp)
                ?: defaultValue.allowMenuHelp,
            allowMenuSupport = item?.toBooleanValue(key = "allowMenuSupport", default = defaultValue.allowMenuSupport)
                ?: defaultValue.allowMenuSupport,
            allowMenuMore = item?.toBooleanValue(key = "allowMenuMore", default = defaultValue.allowMenuMore)
                ?: defaultValue.allowMenuMore
        )
    }

    /**
     * Builds eight visibility flags for configView, each falling back to ConfigViewSetting().
     * Roulette and offerwall both use this helper.
     */
    private fun makeConfigViewSetting(item: JSONObject?): ConfigViewSetting {
        val defaultValue = ConfigViewSetting()
        return ConfigViewSetting(
            allowNotice = item?.toBooleanValue(key = "allowNotice", default = defaultValue.allowNotice)
                ?: defaultValue.allowNotice,
            allowContact = item?.toBooleanValue(key = "allowContact", default = defaultValue.allowContact)
                ?: defaultValue.allowContact,
            allowInquiry = item?.toBooleanValue(key = "allowInquiry", default = defaultValue.allowInquiry)
                ?: defaultValue.allowInquiry,
            allowTerms = item?.toBooleanValue(key = "allowTerms", default = defaultValue.allowTerms)
                ?: defaultValue.allowTerms,
            allowPersonalTerms = item?.toBooleanValue(key = "allowPersonalTerms", default = defaultValue.allowPersonalTerms)
                ?: defaultValue.allowPersonalTerms,
            allowVersion = item?.toBooleanValue(key = "allowVersion", default = defaultValue.allowVersion)
                ?: defaultValue.allowVersion,
            allowAlliance = item?.toBooleanValue(key = "allowAlliance", default = defaultValue.allowAlliance)
                ?: defaultValue.allowAlliance,
            allowItemRecovery = item?.toBooleanValue(key = "allowItemRecovery", default = defaultValue.allowItemRecovery)
                ?: defaultValue.allowItemRecovery
        )
    }

    /**
     * The JSON keys end in upper-case ID while the fields use Id, so renaming either side breaks
     * the mapping. No default argument is given to toStringValue here; a null item, and any null
     * the extension returns, becomes an empty string.
     */
    private fun makeCashBoxItem(item: JSONObject?): CashBoxSetting {
        return CashBoxSetting(
            ticketBoxId = item?.toStringValue(key = "ticketBoxID") ?: "",
            touchTicketId = item?.toStringValue(key = "touchTicketID") ?: "",
            videoTicketId = item?.toStringValue(key = "videoTicketID") ?: ""
        )
    }

    /**
     * attendance follows the same rule and is an empty string when the mission object is absent.
     */
    private fun makeMissionItem(item: JSONObject?): MissionSetting {
        return MissionSetting(
            attendance = item?.toStringValue(key = "attendance") ?: ""
        )
    }

    /**
     * Both induce values are ints read with the NotificationSetting() values as fallback.
     */
    private fun makeNotificationItem(item: JSONObject?): NotificationSetting {
        val defaultValue = NotificationSetting()
        return NotificationSetting(
            inducePeriodSec = item?.toIntValue(key = "inducePeriodSec", default = defaultValue.inducePeriodSec)
                ?: defaultValue.inducePeriodSec,
            induceTicketCount = item?.toIntValue(key = "induceTicketCount", default = defaultValue.induceTicketCount)
                ?: defaultValue.induceTicketCount
        )
    }

    /**
     * The manPlus and quantumbit sub-objects are pulled out once and read separately. A missing
     * sub-object gives that provider all the values of its nested default, while the other
     * provider can still be read from the JSON.
     */
    private fun makeRewardBannerItem(item: JSONObject?): RewardBannerSetting {
        val defaultValue = RewardBannerSetting()
        val manPlusObject = item?.toJSONObjectValue(key = "manPlus")
        val quantumbitObject = item?.toJSONObjectValue(key = "quantumbit")
        // quantumbit has an allowOutBrowser flag that manPlus lacks. Otherwise both map the same
        // reward, allowAd and millisecond fields, each from its own nested default.
        return RewardBannerSetting(
            manPlus = RewardBannerSetting.ManPlus(
                reward = manPlusObject?.toIntValue(key = "reward", default = defaultValue.manPlus.reward)
                    ?: defaultValue.manPlus.reward,
                allowAd = manPlusObject?.toBooleanValue(key = "allowAd", default = defaultValue.manPlus.allowAd)
                    ?: defaultValue.manPlus.allowAd,
                rewardDelayMillis = manPlusObject?.toIntValue(key = "rewardDelayMillis", default = defaultValue.manPlus.rewardDelayMillis)
                    ?: defaultValue.manPlus.rewardDelayMillis,
                rewardFrequencyMillis = manPlusObject?.toIntValue(key = "rewardFrequencyMillis", default = defaultValue.manPlus.rewardFrequencyMillis)
                    ?: defaultValue.manPlus.rewardFrequencyMillis
            ),
            quantumbit = RewardBannerSetting.Quantumbit(
                reward = quantumbitObject?.toIntValue(key = "reward", default = defaultValue.quantumbit.reward)
                    ?: defaultValue.quantumbit.reward,
                allowAd = quantumbitObject?.toBooleanValue(key = "allowAd", default = defaultValue.quantumbit.allowAd)
                    ?: defaultValue.quantumbit.allowAd,
                allowOutBrowser = quantumbitObject?.toBooleanValue(key = "allowOutBrowser", default = defaultValue.quantumbit.allowOutBrowser)
                    ?: defaultValue.quantumbit.allowOutBrowser,
                rewardDelayMillis = quantumbitObject?.toIntValue(key = "rewardDelayMillis", default = defaultValue.quantumbit.rewardDelayMillis)
                    ?: defaultValue.quantumbit.rewardDelayMillis,
                rewardFrequencyMillis = quantumbitObject?.toIntValue(key = "rewardFrequencyMillis", default = defaultValue.quantumbit.rewardFrequencyMillis)
                    ?: defaultValue.quantumbit.rewardFrequencyMillis
            )
        )
    }

    /**
     * Offerwall is parsed both at the top level and inside roulette. Its headerView, configView
     * and bannerView reuse the same helpers that roulette uses.
     */
    private fun makeOfferwallSetting(item: JSONObject?): OfferwallSetting {
        val defaultValue = OfferwallSetting()
        return OfferwallSetting(
            name = item?.toStringValue(key = "name", default = defaultValue.name)
                ?: defaultValue.name,
            pointName = item?.toStringValue(key = "pointName", default = defaultValue.pointName)
                ?: defaultValue.pointName,
            pointImageUrl = item?.toStringValue(key = "pointImageUrl", default = defaultValue.pointImageUrl)
                ?: defaultValue.pointImageUrl,
            allowWidget = item?.toBooleanValue(key = "allowWidget", default = defaultValue.allowWidget)
                ?: defaultValue.allowWidget,
            headerView = makeHeaderViewSetting(item = item?.toJSONObjectValue(key = "headerView")),
            configView = makeConfigViewSetting(item = item?.toJSONObjectValue(key = "configView")),
            bannerView = makeBannerViewItem(item = item?.toJSONObjectValue(key = "bannerView"))
        )
    }

    /**
     * listLimitCount appears twice, once on the feed content itself and once inside widget, and
     * the two values are read from different JSON objects.
     */
    private fun makeFeedContentItem(item: JSONObject?): FeedContentSetting {
        val defaultValue = FeedContentSetting()
        return FeedContentSetting(
            name = item?.toStringValue(key = "name", default = defaultValue.name)
                ?: defaultValue.name,
            placement = makeFeedContentPlacementItem(item?.toJSONObjectValue("placement")),
            listLimitCount = item?.toIntValue(key = "listLimitCount", default = defaultValue.listLimitCount)
                ?: defaultValue.listLimitCount,
            widget = makeFeedContentWidgetItem(item?.toJSONObjectValue("widget"))
        )
    }

    /**
     * placement holds the nativeID and contentID strings, whose JSON keys keep the upper-case ID
     * spelling.
     */
    private fun makeFeedContentPlacementItem(item: JSONObject?): FeedContentSetting.Placement {
        val defaultValue = FeedContentSetting.Placement()
        return FeedContentSetting.Placement(
            nativeID = item?.toStringValue(key = "nativeID", default = defaultValue.nativeID)
                ?: defaultValue.nativeID,
            contentID = item?.toStringValue(key = "contentID", default = defaultValue.contentID)
                ?: defaultValue.contentID
        )
    }

    /**
     * Builds the widget's allow flag and its own list limit, defaulting to
     * FeedContentSetting.Widget().
     */
    private fun makeFeedContentWidgetItem(item: JSONObject?): FeedContentSetting.Widget {
        val defaultValue = FeedContentSetting.Widget()
        return FeedContentSetting.Widget(
            allow = item?.toBooleanValue(key = "allow", default = defaultValue.allow)
                ?: defaultValue.allow,
            listLimitCount = item?.toIntValue(key = "listLimitCount", default = defaultValue.listLimitCount)
                ?: defaultValue.listLimitCount
        )
    }

    /**
     * Mirrors feed content but adds contentType and allowOutBrowser. The widget has its own
     * listLimitCount, separate from the outer one.
     */
    private fun makeRewardContentItem(item: JSONObject?): RewardContentSetting {
        val defaultValue = RewardContentSetting()
        return RewardContentSetting(
            name = item?.toStringValue(key = "name", default = defaultValue.name)
                ?: defaultValue.name,
            contentType = item?.toStringValue(key = "contentType", default = defaultValue.contentType)
                ?: defaultValue.contentType,
            listLimitCount = item?.toIntValue(key = "listLimitCount", default = defaultValue.listLimitCount)
                ?: defaultValue.listLimitCount,
            allowOutBrowser = item?.toBooleanValue(key = "allowOutBrowser", default = defaultValue.allowOutBrowser)
                ?: defaultValue.allowOutBrowser,
            widget = makeRewardContentWidgetItem(item?.toJSONObjectValue("widget"))
        )
    }

    /**
     * Has the same shape as the feed content widget, with defaults taken from
     * RewardContentSetting.Widget().
     */
    private fun makeRewardContentWidgetItem(item: JSONObject?): RewardContentSetting.Widget {
        val defaultValue = RewardContentSetting.Widget()
        return RewardContentSetting.Widget(
            allow = item?.toBooleanValue(key = "allow", default = defaultValue.allow)
                ?: defaultValue.allow,
            listLimitCount = item?.toIntValue(key = "listLimitCount", default = defaultValue.listLimitCount)
                ?: defaultValue.listLimitCount
        )
    }

    /**
     * A null item returns BannerViewSetting() as is. A present item always builds three
     * BannerProperty values with literal fallbacks of an empty string and false. For example, an
     * item holding only mainViewBottomBanner with apid x gives the main bottom banner apid x and
     * allowAd false, while both other banners get an empty apid and allowAd false.
     */
    private fun makeBannerViewItem(item: JSONObject?): BannerViewSetting {
        return when (item) {
            null -> BannerViewSetting()
            else -> {
                val mainBottom = item.toJSONObjectValue(key = "mainViewBottomBanner")
                val mainFeed = item.toJSONObjectValue(key = "mainViewFeedBanner")
                val subBottom = item.toJSONObjectValue(key = "subViewBottomBanner")
                BannerViewSetting(
                    mainViewBottomBanner = BannerViewSetting.BannerProperty(
                        apid = mainBottom?.toStringValue(key = "apid", default = "") ?: "",
                        allowAd = mainBottom?.toBooleanValue(key = "allowAd", default = false) ?: false,
                    ),
                    mainViewFeedBanner = BannerViewSetting.BannerProperty(
                        apid = mainFeed?.toStringValue(key = "apid", default = "") ?: "",
                        allowAd = mainFeed?.toBooleanValue(key = "allowAd", default = false) ?: false,
                    ),
                    subViewBottomBanner = BannerViewSetting.BannerProperty(
                        apid = subBottom?.toStringValue(key = "apid", default = "") ?: "",
                        allowAd = subBottom?.toBooleanValue(key = "allowAd", default = false) ?: false,
                    ),
                )
            }
        }
    }

    /** ========================================================================================
     *  endregion Synchronizer Utils
     *  ========================================================================================
     */

    /** ========================================================================================
     *  region Is Synced...
     *  ========================================================================================
     */
    fun isSynced(blockContext: Context, blockSessionType: BlockSessionType): Boolean =
        BucketConfigFactory.retrieve(blockContext, blockSessionType).version > 0L
    /** ========================================================================================
     *  endregion Is Synced...
     *  ========================================================================================
     */

}
