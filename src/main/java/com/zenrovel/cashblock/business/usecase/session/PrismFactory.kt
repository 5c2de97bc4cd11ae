/*
 * Builds and hands out stores, one per session type, that keep block SDK credentials and user
 * session values in Android SharedPreferences. retrieve maps each BlockSessionType to its own
 * private storage subclass, made through that subclass's companion factory from a SessionParam
 * carrying the context and the type. clear goes through retrieve and then removes the user session
 * values. Every subclass inherits BaseSessionStorage, which lazily opens a preference file named
 * from a fixed prefix plus the type name. Values are written only through update, whose private
 * setters each store one key. They are read back through public getters that supply defaults for
 * missing keys.
 */
package com.zenrovel.cashblock.business.usecase.session

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.zenrovel.cashblock.domain.basement.block.BlockSessionType
import com.zenrovel.cashblock.domain.model.user.entity.AgeVerifiedType
import com.zenrovel.cashblock.domain.model.user.entity.UserGender
import com.zenrovel.cashblock.domain.support.idiom.SingletonParamHolder

internal object PrismFactory {

    /**
     * Single argument passed to every companion factory's create; the context opens the preference
     * file and the type picks both the subclass and the file name.
     */
    data class SessionParam(
        val blockContext: Context,
        val blockSessionType: BlockSessionType,
    )

    /**
     * The when is an expression with no else branch, so every BlockSessionType value needs its own
     * branch and storage subclass here.
     */
    fun retrieve(context: Context, blockSessionType: BlockSessionType): BaseSessionStorage {
        val sessionParam = SessionParam(
            blockContext = context,
            blockSessionType = blockSessionType
        )

        return when (blockSessionType) {
            BlockSessionType.ROULETTE -> RouletteSessionStorage.factory.create(sessionParam)
            BlockSessionType.OFFERWALL -> OfferwallSessionStorage.factory.create(sessionParam)
            BlockSessionType.CASH_BOX -> CashBoxSessionStorage.factory.create(sessionParam)
            BlockSessionType.FEED_CONTENT -> FeedContentSessionStorage.factory.create(sessionParam)
            BlockSessionType.REWARD_CONTENT -> RewardContentSessionStorage.factory.create(sessionParam)
            BlockSessionType.ADCASH -> ADCashSessionStorage.factory.create(sessionParam)
            BlockSessionType.LINE_NEWS -> LineNewsSessionStorage.factory.create(sessionParam)
        }
    }

    /**
     * Runs synchronously on the caller's thread; fetching the storage first also opens its
     * preference file lazily if that has not happened yet.
     */
    fun clear(context: Context, blockSessionType: BlockSessionType) {
        retrieve(context, blockSessionType).sessionClear()
    }


    /**
     * Each subclass adds only a companion named factory built from its constructor reference,
     * giving every session type its own distinct holder object.
     */
    private class RouletteSessionStorage(private val sessionParam: SessionParam) : BaseSessionStorage(sessionParam) {
        companion object factory : SingletonParamHolder<RouletteSessionStorage, SessionParam>(::RouletteSessionStorage)
    }

    private class OfferwallSessionStorage(private val sessionParam: SessionParam) : BaseSessionStorage(sessionParam) {
        companion object factory : SingletonParamHolder<OfferwallSessionStorage, SessionParam>(::OfferwallSessionStorage)
    }

    private class CashBoxSessionStorage(private val sessionParam: SessionParam) : BaseSessionStorage(sessionParam) {
        companion object factory : SingletonParamHolder<CashBoxSessionStorage, SessionParam>(::CashBoxSessionStorage)
    }

    private class FeedContentSessionStorage(private val sessionParam: SessionParam) :
        BaseSessionStorage(sessionParam) {
        companion object factory : SingletonParamHolder<FeedContentSessionStorage, SessionParam>(::FeedContentSessionStorage)
    }

    private class RewardContentSessionStorage(private val sessionParam: SessionParam) :
        BaseSessionStorage(sessionParam) {
        companion object factory : SingletonParamHolder<RewardContentSessionStorage, SessionParam>(::RewardContentSessionStorage)
    }

    private class ADCashSessionStorage(private val sessionParam: SessionParam) : BaseSessionStorage(sessionParam) {
        companion object factory : SingletonParamHolder<ADCashSessionStorage, SessionParam>(::ADCashSessionStorage)
    }

    private class LineNewsSessionStorage(private val sessionParam: SessionParam) : BaseSessionStorage(sessionParam) {
        companion object factory : SingletonParamHolder<LineNewsSessionStorage, SessionParam>(::LineNewsSessionStorage)
    }

    /**
     * Keys and properties are shared by all subclasses; only the SessionParam differs, and it
     * selects the file all reads and writes go to.
     */
    internal abstract class BaseSessionStorage(private val param: SessionParam) {
        private val innerPreferenceName: String = "cash-block:preference:block-session"

        // one preference file per session type
        private val preferences: SharedPreferences by lazy {
            // For ROULETTE this yields the file cash-block:preference:block-session:ROULETTE, so
            // values stored for one type are not seen by another.
            val preferenceName = innerPreferenceName + ":" + param.blockSessionType.name
            param.blockContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        }
        /**
         * Tag passed as the source to every Settings.pixel log call made by this storage.
         */
        private val sourceName: String by lazy { param.blockSessionType.name }

        /**
         * Each key is paired with one property whose getter reads it and whose private setter
         * writes it in its own edit.
         */
        private val BLOCK_APP_ID = "block-app-id"
        var blockAppId: String
            get() = preferences.getString(BLOCK_APP_ID, "") ?: ""
            private set(value) {
                preferences.edit { putString(BLOCK_APP_ID, value) }
            }

        private val BLOCK_APP_SECRET = "block-app-secret"
        var blockAppSecret: String
            get() = preferences.getString(BLOCK_APP_SECRET, "") ?: ""
            private set(value) {
                preferences.edit { putString(BLOCK_APP_SECRET, value) }
            }

        private val BLOCK_USER_ID = "block-user-id"
        var blockUserId: String
            get() = preferences.getString(BLOCK_USER_ID, "") ?: ""
            private set(value) {
                preferences.edit { putString(BLOCK_USER_ID, value) }
            }

        private val BLOCK_USER_GENDER = "block-user-gender"
        var blockUserGender: UserGender
            get() = preferences.getString(BLOCK_USER_GENDER, "M").let {
                UserGender.from(it ?: "M")
            }
            private set(value) {
                preferences.edit { putString(BLOCK_USER_GENDER, value.value) }
            }

        private val BLOCK_USER_BIRTH_YEAR = "block-user-birth-year"
        var blockUserBirthYear: Int
            get() = preferences.getInt(BLOCK_USER_BIRTH_YEAR, 0)
            private set(value) {
                preferences.edit { putInt(BLOCK_USER_BIRTH_YEAR, value) }
            }

        private val BLOCK_SDK_USER_ID = "block-sdk-user-id"
        var blockSdkUserId: String
            get() = preferences.getString(BLOCK_SDK_USER_ID, "") ?: ""
            private set(value) {
                preferences.edit { putString(BLOCK_SDK_USER_ID, value) }
            }

        private val BLOCK_ACCESS_TOKEN = "block-access-token"
        var blockAccessToken: String
            get() = preferences.getString(BLOCK_ACCESS_TOKEN, "") ?: ""
            private set(value) {
                preferences.edit { putString(BLOCK_ACCESS_TOKEN, value) }
            }

        private val BLOCK_USER_AGE_VERIFIED = "block-user-age-verified"
        var blockUserAgeVerifiedType: AgeVerifiedType
            get() = AgeVerifiedType.from(preferences.getInt(BLOCK_USER_AGE_VERIFIED, -1))
            private set(value) {
                preferences.edit { putInt(BLOCK_USER_AGE_VERIFIED, value.value) }
            }

        private val BLOCK_META_DATA = "block-meta-data"
        var blockMetaData: String
            get() = preferences.getString(BLOCK_META_DATA, "") ?: ""
            private set(value) {
                preferences.edit { putString(BLOCK_META_DATA, value) }
            }

        val validAppKey: Boolean
            get() = (blockAppId.isNotEmpty() && blockAppSecret.isNotEmpty())

        // removes the user session values; app id, app secret and meta data are kept
        fun sessionClear() {
            // If a removal throws, forEach stops there, so any later keys in the list stay stored;
            // the error is logged by onFailure.
            runCatching {
                listOf(
                    BLOCK_USER_ID,
                    BLOCK_USER_GENDER,
                    BLOCK_USER_BIRTH_YEAR,
                    BLOCK_SDK_USER_ID,
                    BLOCK_ACCESS_TOKEN,
                    BLOCK_USER_AGE_VERIFIED
                ).forEach {
                    // Uses a separate edit per key, so each removal is applied on its own; the
                    // info log inside the block runs before that edit is applied.
                    preferences.edit {
                        remove(it)
                        Settings.pixel.info(source = sourceName) {
                            "sessionClear[${param.blockSessionType.name}][${it}] removed"
                        }
                    }
                }
            }.onFailure {
                Settings.pixel.error(it, sourceName) { "sessionClear" }
            }.also {
                // also runs after success and after failure alike and reads the values back; after
                // a full clear they show the defaults: empty strings, gender from "M", year 0, and
                // the age type from -1. The access token is printed as **** unless it is empty.
                Settings.pixel.info(source = sourceName) {
                    """
                sessionClear[${param.blockSessionType.name}] check {
                |   blockUserId: $blockUserId,
                |   blockUserGender: $blockUserGender
                |   blockUserBirthYear: $blockUserBirthYear,
                |   blockSdkUserId: $blockSdkUserId,
                |   blockAccessToken: ${if (blockAccessToken.isEmpty()) "" else "****"},
                |   blockUserAgeVerifiedType: $blockUserAgeVerifiedType
                }
                """.trimIndent()
                }
            }
        }

        /**
         * Removes the same six keys as sessionClear but without the per-key logs; complete runs in
         * finally, so the caller is notified even when an Exception was caught and logged.
         */
        fun sessionClearAsync(complete: () -> Unit = {}): Unit = try {
            listOf(
                BLOCK_USER_ID,
                BLOCK_USER_GENDER,
                BLOCK_USER_BIRTH_YEAR,
                BLOCK_SDK_USER_ID,
                BLOCK_ACCESS_TOKEN,
                BLOCK_USER_AGE_VERIFIED
            ).forEach {
                preferences.edit { remove(it) }
            }
        } catch (e: Exception) {
            Settings.pixel.error(e, sourceName) { "sessionClearAsync[${param.blockSessionType.name}]" }
        } finally {
            complete()
        }


        /**
         * Only arguments that are not null are written; a null argument keeps the stored value.
         * For example, update(blockAccessToken = "t") changes just the token key. Writes happen in
         * parameter order, one edit each.
         */
        fun update(
            blockAppId: String? = null,
            blockAppSecret: String? = null,
            blockUserId: String? = null,
            blockUserGender: UserGender? = null,
            blockUserBirthYear: Int? = null,
            blockSdkUserId: String? = null,
            blockAccessToken: String? = null,
            blockUserAgeVerifiedType: AgeVerifiedType? = null,
            blockMetaData: String? = null,
        ) {
            blockAppId?.let { this.blockAppId = it }
            blockAppSecret?.let { this.blockAppSecret = it }
            blockUserId?.let { this.blockUserId = it }
            blockUserGender?.let { this.blockUserGender = it }
            blockUserBirthYear?.let { this.blockUserBirthYear = it }
            blockSdkUserId?.let { this.blockSdkUserId = it }
            blockAccessToken?.let { this.blockAccessToken = it }
            blockUserAgeVerifiedType?.let { this.blockUserAgeVerifiedType = it }
            blockMetaData?.let { this.blockMetaData = it }
        }
    }
}
