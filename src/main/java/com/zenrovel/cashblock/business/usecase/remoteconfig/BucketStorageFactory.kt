/*
 * Keeps each block session type's settings JSON, settings version and sdk version in its own
 * SharedPreferences file, named from a fixed prefix plus the enum name. retrieve maps a session
 * type to a storage object: five types go through their companion's instance call, while ADCASH
 * and LINE_NEWS construct a new object on every call. Those new objects still read and write the
 * same file as earlier ones, because the file name depends only on the type. Property reads go
 * straight to SharedPreferences each time, and update writes each supplied value in its own edit.
 */
package com.zenrovel.cashblock.business.usecase.remoteconfig

import android.content.Context
import android.content.SharedPreferences
import com.zenrovel.cashblock.domain.basement.block.BlockSessionType
import com.zenrovel.cashblock.domain.support.idiom.SingletonContextHolder

internal object BucketStorageFactory {
    fun retrieve(
        blockContext: Context,
        blockSessionType: BlockSessionType,
    ): BaseBucketStorageFactory = when (blockSessionType) {
        BlockSessionType.ROULETTE -> RouletteBucketStorage.instance(blockContext)
        BlockSessionType.OFFERWALL -> OfferwallBucketStorage.instance(blockContext)
        BlockSessionType.CASH_BOX -> CashBoxBucketStorage.instance(blockContext)
        BlockSessionType.FEED_CONTENT -> FeedContentBucketStorage.instance(blockContext)
        BlockSessionType.REWARD_CONTENT -> RewardContentBucketStorage.instance(blockContext)
        BlockSessionType.ADCASH -> ADCashBucketStorage(blockContext)
        BlockSessionType.LINE_NEWS -> NewsADCashBucketStorage(blockContext)
    }

    /**
     * Subclasses supply only blockSessionType. The preferences must be opened lazily: that
     * abstract property is overridden with a field the subclass initialises after this constructor
     * runs, so reading it during base construction would see it unset.
     */
    internal abstract class BaseBucketStorageFactory(private val blockContext: Context) {
        abstract val blockSessionType: BlockSessionType

        private val innerPreferenceName: String = "cash-block:preference:remote-setting"

        private val preferences: SharedPreferences by lazy {
            // Example: ROULETTE uses the file "cash-block:preference:remote-setting:ROULETTE".
            blockContext.getSharedPreferences("$innerPreferenceName:${blockSessionType.name}", Context.MODE_PRIVATE)
        }

        private val sourceName: String by lazy {
            blockSessionType.name
        }

        /**
         * These keys are the same for every session type; they never collide across types, because
         * each type has its own file.
         */
        private val VERSION = "version"
        private val SDK_VERSION = "sdk:version"
        private val BLOCK_SETTING = "block:setting"

        /**
         * Each setter writes one key with apply, which updates the in-memory values at once and
         * persists them in the background.
         */
        private fun setBlockSettings(value: String) {
            val editor = preferences.edit()
            editor.putString(BLOCK_SETTING, value)
            editor.apply()
        }

        private fun setSdkVersion(value: Int) {
            val editor = preferences.edit()
            editor.putInt(SDK_VERSION, value)
            editor.apply()
        }

        private fun setVersion(value: Long) {
            val editor = preferences.edit()
            editor.putLong(VERSION, value)
            editor.apply()
        }

        /**
         * Falls back to "{}" when nothing was saved, an empty JSON object BaseBucketConfig can
         * parse. The elvis covers getString's platform-nullable return.
         */
        val blockSettings: String
            get() = preferences.getString(BLOCK_SETTING, "{}") ?: "{}"

        /**
         * Both versions read 0 when absent, and BaseBucketConfig.needUpdate then reports that an
         * update is needed.
         */
        val sdkVersion: Int
            get() = preferences.getInt(SDK_VERSION, 0)

        val version: Long
            get() = preferences.getLong(VERSION, 0)

        /**
         * Null arguments are skipped, so callers pass only the values to change. Supplied values
         * are written as separate edits, in the order sdk version, settings version, settings.
         */
        fun update(sdkVersion: Int? = null, settingVersion: Long? = null, blockSetting: String? = null) {
            if (sdkVersion != null) setSdkVersion(sdkVersion)
            if (settingVersion != null) setVersion(settingVersion)
            if (blockSetting != null) setBlockSettings(blockSetting)
        }
    }

    /**
     * Each subclass fixes the session type that names its preference file; the companion holder
     * supplies the instance call used by retrieve.
     */
    private class RouletteBucketStorage(context: Context) : BaseBucketStorageFactory(context) {
        private val storageContext = context

        override val blockSessionType: BlockSessionType = BlockSessionType.ROULETTE

        companion object : SingletonContextHolder<RouletteBucketStorage>(::RouletteBucketStorage)
    }

    private class OfferwallBucketStorage(context: Context) : BaseBucketStorageFactory(context) {
        private val storageContext = context

        override val blockSessionType: BlockSessionType = BlockSessionType.OFFERWALL

        companion object : SingletonContextHolder<OfferwallBucketStorage>(::OfferwallBucketStorage)
    }

    private class CashBoxBucketStorage(context: Context) : BaseBucketStorageFactory(context) {
        private val storageContext = context

        override val blockSessionType: BlockSessionType = BlockSessionType.CASH_BOX

        companion object : SingletonContextHolder<CashBoxBucketStorage>(::CashBoxBucketStorage)
    }

    private class FeedContentBucketStorage(context: Context) : BaseBucketStorageFactory(context) {
        private val storageContext = context

        override val blockSessionType: BlockSessionType = BlockSessionType.FEED_CONTENT

        companion object : SingletonContextHolder<FeedContentBucketStorage>(::FeedContentBucketStorage)
    }

    private class RewardContentBucketStorage(context: Context) : BaseBucketStorageFactory(context) {
        private val storageContext = context

        override val blockSessionType: BlockSessionType = BlockSessionType.REWARD_CONTENT

        companion object : SingletonContextHolder<RewardContentBucketStorage>(::RewardContentBucketStorage)
    }

    private class ADCashBucketStorage(context: Context) : BaseBucketStorageFactory(context) {
        private val storageContext = context

        override val blockSessionType: BlockSessionType = BlockSessionType.ADCASH

        companion object : SingletonContextHolder<ADCashBucketStorage>(::ADCashBucketStorage)
    }

    private class NewsADCashBucketStorage(context: Context) : BaseBucketStorageFactory(context) {
        private val storageContext = context

        override val blockSessionType: BlockSessionType = BlockSessionType.LINE_NEWS

        companion object : SingletonContextHolder<NewsADCashBucketStorage>(::NewsADCashBucketStorage)
    }
}
