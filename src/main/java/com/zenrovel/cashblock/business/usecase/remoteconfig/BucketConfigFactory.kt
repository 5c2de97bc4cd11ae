/*
 * Picks, for each block session type, a config object that caches the remote block settings and
 * their two version numbers from the matching storage in BucketStorageFactory. retrieve wraps the
 * context and type in a BucketParam and passes it to that type's companion create. Construction
 * reads both versions and the settings JSON once, then serves them from private fields. Callers
 * compare a remote version with needUpdate, then write settings through update and versions
 * through updateVersion; each changes the cached field and the stored value together.
 */
package com.zenrovel.cashblock.business.usecase.remoteconfig

import android.content.Context
import com.zenrovel.cashblock.domain.basement.block.BlockSessionType
import com.zenrovel.cashblock.domain.model.remote.entity.BlockSettingEntity
import com.zenrovel.cashblock.domain.support.idiom.SingletonParamHolder
import com.google.gson.Gson

internal object BucketConfigFactory {
    /**
     * The when has no else branch, so a new BlockSessionType constant will not compile until it
     * gets a branch here; LINE_NEWS maps to NewsADCashBucketConfig.
     */
    fun retrieve(blockContext: Context, blockSessionType: BlockSessionType): BaseBucketConfig {
        val param = BucketParam(blockContext, blockSessionType)
        return when (blockSessionType) {
            BlockSessionType.ROULETTE -> RouletteBucketConfig.create(param)
            BlockSessionType.OFFERWALL -> OfferwallBucketConfig.create(param)
            BlockSessionType.CASH_BOX -> CashBoxBucketConfig.create(param)
            BlockSessionType.FEED_CONTENT -> FeedContentBucketConfig.create(param)
            BlockSessionType.REWARD_CONTENT -> RewardContentBucketConfig.create(param)
            BlockSessionType.LINE_NEWS -> NewsADCashBucketConfig.create(param)
            BlockSessionType.ADCASH -> ADCashBucketConfig.create(param)
        }
    }

    data class BucketParam(val blockContext: Context, val blockSessionType: BlockSessionType)

    internal abstract class BaseBucketConfig(private val bucketParam: BucketParam) {
        private val sourceName: String by lazy {
            bucketParam.blockSessionType.name
        }

        private val bucketStorage: BucketStorageFactory.BaseBucketStorageFactory by lazy {
            BucketStorageFactory.retrieve(bucketParam.blockContext, bucketParam.blockSessionType)
        }

        private var _blockRemoteSetting: BlockSettingEntity? = null
        /**
         * Returns a fresh default entity whenever the cached one is null, so callers never receive
         * null.
         */
        val blockRemoteSetting: BlockSettingEntity
            get() = _blockRemoteSetting ?: BlockSettingEntity()

        private var _sdkVersion: Int = 0
        val sdkVersion: Int
            get() = _sdkVersion

        private var _version: Long = 0
        val version: Long
            get() = _version

        /**
         * The first read here triggers the lazy bucketStorage lookup; storage yields "{}" when no
         * settings were saved, which parses without error.
         */
        init {
            _version = bucketStorage.version
            _sdkVersion = bucketStorage.sdkVersion
            runCatching {
                val setting: BlockSettingEntity = Gson().fromJson(
                    bucketStorage.blockSettings,
                    BlockSettingEntity::class.java
                )
                _blockRemoteSetting = setting
            }.onFailure {
                _blockRemoteSetting = BlockSettingEntity()
            }
        }

        /**
         * Example: a stored version of 0 always needs an update; stored 5 against remote 5 needs
         * none only while the stored sdk version equals 43, so with nothing stored (sdk version 0)
         * this returns true until updateVersion records 43.
         */
        fun needUpdate(version: Long): Boolean = when {
            (_version == 0L) || (_version != version) || (_sdkVersion != 43) -> true
            else -> false
        }

        /**
         * The cached entity is replaced only if the storage call did not throw; the write goes
         * through SharedPreferences.apply, so success means it was queued, not that it reached
         * disk. Versions are left alone and must be set through updateVersion.
         */
        fun update(blockSetting: BlockSettingEntity): Boolean {
            val result = runCatching {
                bucketStorage.update(blockSetting = Gson().toJson(blockSetting))
            }
            if (result.isSuccess) {
                _blockRemoteSetting = blockSetting
            }
            return result.isSuccess
        }

        /**
         * A null argument leaves that value untouched, so a call with no arguments changes
         * nothing.
         */
        fun updateVersion(remoteVersion: Long? = null, sdkVersion: Int? = null) {
            if (remoteVersion != null) {
                _version = remoteVersion
                bucketStorage.update(settingVersion = remoteVersion)
            }
            if (sdkVersion != null) {
                _sdkVersion = sdkVersion
                bucketStorage.update(sdkVersion = sdkVersion)
            }
        }
    }

    /**
     * Each subclass only binds BaseBucketConfig to a companion holder whose create builds it from
     * a BucketParam; all behaviour is inherited.
     */
    private class RouletteBucketConfig(param: BucketParam) : BaseBucketConfig(param) {
        companion object : SingletonParamHolder<RouletteBucketConfig, BucketParam>(::RouletteBucketConfig)

        private val configParam = param
    }

    private class OfferwallBucketConfig(param: BucketParam) : BaseBucketConfig(param) {
        companion object : SingletonParamHolder<OfferwallBucketConfig, BucketParam>(::OfferwallBucketConfig)

        private val configParam = param
    }

    private class CashBoxBucketConfig(param: BucketParam) : BaseBucketConfig(param) {
        companion object : SingletonParamHolder<CashBoxBucketConfig, BucketParam>(::CashBoxBucketConfig)

        private val configParam = param
    }

    private class FeedContentBucketConfig(param: BucketParam) : BaseBucketConfig(param) {
        companion object : SingletonParamHolder<FeedContentBucketConfig, BucketParam>(::FeedContentBucketConfig)

        private val configParam = param
    }

    private class RewardContentBucketConfig(param: BucketParam) : BaseBucketConfig(param) {
        companion object : SingletonParamHolder<RewardContentBucketConfig, BucketParam>(::RewardContentBucketConfig)

        private val configParam = param
    }

    private class NewsADCashBucketConfig(param: BucketParam) : BaseBucketConfig(param) {
        companion object : SingletonParamHolder<NewsADCashBucketConfig, BucketParam>(::NewsADCashBucketConfig)

        private val configParam = param
    }

    private class ADCashBucketConfig(param: BucketParam) : BaseBucketConfig(param) {
        companion object : SingletonParamHolder<ADCashBucketConfig, BucketParam>(::ADCashBucketConfig)

        private val configParam = param
    }
}
