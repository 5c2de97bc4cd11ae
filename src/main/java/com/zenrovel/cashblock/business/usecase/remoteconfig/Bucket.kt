/*
 * Serves the remote-config settings for one session type, read from a config that
 * BucketConfigFactory retrieves on first use. Each getter switches on blockSessionType and returns
 * the matching section of the remote setting. Roulette sessions read sections nested under the
 * roulette setting. Every other session type gets a freshly default-constructed setting. The three
 * view-property methods build on the offerwall and roulette getters, while the sync call and the
 * synced check go through BucketSynchronizer.
 */
package com.zenrovel.cashblock.business.usecase.remoteconfig

import android.content.Context

import com.zenrovel.cashblock.domain.basement.block.BlockSessionType
import com.zenrovel.cashblock.domain.basement.block.BlockUnitType
import com.zenrovel.cashblock.domain.basement.block.IBlockConfig
import com.zenrovel.cashblock.domain.model.remote.entity.item.AppPropertySetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.BannerViewSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.ConfigViewSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.FeedContentSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.HeaderViewSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.OfferwallSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.RewardContentSetting
import com.zenrovel.cashblock.domain.model.remote.entity.item.RouletteSetting

/**
 * blockSessionType is fixed at construction and decides which section every getter below reads.
 */
internal class Bucket(
    val blockContext: Context,
    val blockSessionType: BlockSessionType
) {

    /**
     * The Kotlin lazy delegate runs retrieve once, on the first getter that needs it, and reuses
     * that object for every later read on this Bucket.
     */
    private val bucketConfig by lazy {
        BucketConfigFactory.retrieve(blockContext = blockContext, blockSessionType = blockSessionType)
    }

    /**
     * For example, a ROULETTE session asked for unit OFFERWALL returns
     * roulette.offerwall.bannerView, the banner of the offerwall nested in the roulette setting.
     * Any other unit gets the roulette's own banner. For an OFFERWALL session the unit type is
     * ignored.
     */
    fun getBlockBannerProperty(blockUnitType: BlockUnitType): BannerViewSetting {
        return when (blockSessionType) {
            BlockSessionType.OFFERWALL -> offerwall.bannerView
            BlockSessionType.ROULETTE -> {
                when (blockUnitType) {
                    BlockUnitType.OFFERWALL -> roulette.offerwall.bannerView
                    else -> roulette.bannerView
                }
            }

            // Session types with no banner section get a new default BannerViewSetting on each
            // call.
            BlockSessionType.FEED_CONTENT -> BannerViewSetting()
            BlockSessionType.REWARD_CONTENT -> BannerViewSetting()
            BlockSessionType.CASH_BOX,
            BlockSessionType.ADCASH,
            BlockSessionType.LINE_NEWS -> BannerViewSetting()
        }
    }

    /**
     * Uses the same session and unit routing as getBlockBannerProperty, applied to the config view
     * section.
     */
    fun getBlockConfigProperty(blockUnitType: BlockUnitType): ConfigViewSetting {
        return when (blockSessionType) {
            BlockSessionType.OFFERWALL -> offerwall.configView
            BlockSessionType.ROULETTE -> {
                when (blockUnitType) {
                    BlockUnitType.OFFERWALL -> roulette.offerwall.configView
                    else -> roulette.configView
                }
            }

            BlockSessionType.FEED_CONTENT -> ConfigViewSetting()
            BlockSessionType.REWARD_CONTENT -> ConfigViewSetting()
            BlockSessionType.CASH_BOX,
            BlockSessionType.ADCASH,
            BlockSessionType.LINE_NEWS -> ConfigViewSetting()
        }
    }

    fun getBlockHeaderProperty(blockUnitType: BlockUnitType): HeaderViewSetting {
        // This when has no else branch, so it must cover every BlockSessionType. A new session
        // type has to be handled here and in the two methods above.
        return when (blockSessionType) {
            BlockSessionType.OFFERWALL -> offerwall.headerView
            BlockSessionType.ROULETTE -> {
                when (blockUnitType) {
                    BlockUnitType.OFFERWALL -> roulette.offerwall.headerView
                    else -> roulette.headerView
                }
            }

            BlockSessionType.FEED_CONTENT -> HeaderViewSetting()
            BlockSessionType.REWARD_CONTENT -> HeaderViewSetting()
            BlockSessionType.CASH_BOX,
            BlockSessionType.ADCASH,
            BlockSessionType.LINE_NEWS -> HeaderViewSetting()
        }
    }

    /**
     * Passes only the context and blockConfig, not blockSessionType, and hands the Boolean outcome
     * to the synchronized callback.
     */
    fun synchronization(blockConfig: IBlockConfig, synchronized: (Boolean) -> Unit) {
        BucketSynchronizer.synchronization(blockContext, blockConfig, synchronized)
    }

    /**
     * Unlike synchronization, this check is made per session type.
     */
    fun isSynchronized(): Boolean {
        return BucketSynchronizer.isSynced(context = blockContext, blockSessionType = blockSessionType)
    }

    /**
     * External usable items
     */
    val appAllowAdidChangePopup: Boolean
        get() = bucketConfig.blockRemoteSetting.appInfoSetting.allowAdidChangePopup

    /**
     * These app-level values come from the shared app info and app property sections with no
     * session switch, so every session type sees the same values.
     */
    val appAllowAgeVerification: Boolean
        get() = bucketConfig.blockRemoteSetting.appInfoSetting.allowAgeVerification

    val appCompanyName: String
        get() = bucketConfig.blockRemoteSetting.appInfoSetting.appCompanyName

    val appName: String
        get() = bucketConfig.blockRemoteSetting.appInfoSetting.appName

    val appProperty: AppPropertySetting
        get() = bucketConfig.blockRemoteSetting.appPropertySetting

    val appStoreUrl: String
        get() = bucketConfig.blockRemoteSetting.appInfoSetting.appStoreUrl

    /**
     * Only ROULETTE and FEED_CONTENT sessions have feed content; other types get a new default
     * FeedContentSetting.
     */
    val feedContent: FeedContentSetting
        get() {
            return when (blockSessionType) {
                BlockSessionType.ROULETTE -> bucketConfig.blockRemoteSetting.rouletteSetting.feedContent
                BlockSessionType.FEED_CONTENT -> bucketConfig.blockRemoteSetting.feedContentSetting
                else -> FeedContentSetting()
            }
        }

    /**
     * Both ROULETTE and OFFERWALL sessions have an offerwall. For ROULETTE it is the one nested in
     * the roulette setting, which the view-property methods read for a roulette offerwall unit.
     */
    val offerwall: OfferwallSetting
        get() {
            return when (blockSessionType) {
                BlockSessionType.ROULETTE -> bucketConfig.blockRemoteSetting.rouletteSetting.offerwall
                BlockSessionType.OFFERWALL -> bucketConfig.blockRemoteSetting.offerwallSetting
                else -> OfferwallSetting()
            }
        }

    /**
     * REWARD_CONTENT reads the top-level section and ROULETTE the nested one; other types get a
     * default.
     */
    val rewardContent: RewardContentSetting
        get() {
            return when (blockSessionType) {
                BlockSessionType.REWARD_CONTENT -> bucketConfig.blockRemoteSetting.rewardContentSetting
                BlockSessionType.ROULETTE -> bucketConfig.blockRemoteSetting.rouletteSetting.rewardContent
                else -> RewardContentSetting()
            }
        }

    /**
     * Non-roulette sessions get a default RouletteSetting, but the view-property methods read
     * roulette only inside their ROULETTE branch.
     */
    val roulette: RouletteSetting
        get() {
            return when (blockSessionType) {
                BlockSessionType.ROULETTE -> bucketConfig.blockRemoteSetting.rouletteSetting
                else -> RouletteSetting()
            }
        }
}
