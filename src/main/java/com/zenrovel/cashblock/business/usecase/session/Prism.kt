/*
 * Keeps one session object per session type and runs login for it, reading and writing a per-type
 * config obtained from PrismFactory. makeSession writes the app id and secret into that config,
 * then returns the cached instance. checkLogin checks the config and the profile, then chooses a
 * path. When no SDK user id and token are stored, it logs in through UserInteractor, saves what
 * the server returns, and syncs the Bucket before reporting success. clearSession and logout both
 * clear the stored config first. They then go through the product connector when the session type
 * maps to one, and otherwise call back directly.
 */
package com.zenrovel.cashblock.business.usecase.session

import android.content.Context
import com.zenrovel.cashblock.business.data.interact.basement.InteractDataResult
import com.zenrovel.cashblock.business.data.interact.service.user.UserInteractor
import com.zenrovel.cashblock.business.usecase.remoteconfig.Bucket
import com.zenrovel.cashblock.domain.basement.block.BlockSessionType
import com.zenrovel.cashblock.domain.basement.block.IBlockConfig
import com.zenrovel.cashblock.domain.connect.product.ProductConnector
import com.zenrovel.cashblock.domain.connect.product.ProductConnectorType
import com.zenrovel.cashblock.domain.model.user.entity.AgeVerifiedType
import com.zenrovel.cashblock.domain.model.user.entity.UserProfile
import com.zenrovel.cashblock.library.pixel.Pixelog
import java.util.EnumMap

internal class Prism private constructor(
    val blockContext: Context,
    val blockSessionType: BlockSessionType,
) {
    companion object {
        private const val SourceName = "Prism"

        // one shared instance per session type
        private val container = EnumMap<BlockSessionType, Prism>(BlockSessionType::class.java)

        /**
         * The lock on the companion stops two threads from creating two instances for one type.
         * Once an instance is cached, later calls ignore the context they pass in. The application
         * context is stored instead of the caller's context, so the cached object holds no
         * shorter-lived context.
         */
        fun instance(blockContext: Context, blockSessionType: BlockSessionType): Prism {
            synchronized(this) {
                val prism = when (container[blockSessionType] != null) {
                    true -> container[blockSessionType]!!
                    false -> Prism(blockContext.applicationContext, blockSessionType).also {
                        container[blockSessionType] = it
                    }
                }
                Settings.pixel.info(sourceName = SourceName) { "instance { blockSessionType: ${prism.blockSessionType} }" }
                return prism
            }
        }

        fun makeSession(
            blockContext: Context,
            blockSessionType: BlockSessionType,
            blockAppId: String,
            blockAppSecret: String
        ): Prism {
            // The id and secret are written before the instance is returned, so the first read of
            // the config goes through the values just supplied.
            PrismFactory.retrieve(blockContext.applicationContext, blockSessionType).update(
                blockAppId = blockAppId,
                blockAppSecret = blockAppSecret
            )
            return instance(blockContext, blockSessionType)
        }
    }

    /**
     * Both of these are built lazily, on first use rather than at construction.
     */
    private val bucket by lazy { Bucket(blockContext, blockSessionType) }
    private val sessionConfig by lazy { PrismFactory.retrieve(blockContext, blockSessionType) }
    /**
     * Every getter here reads sessionConfig on each access rather than copying it. Later update
     * calls are therefore seen by anything holding this view.
     */
    private val blockConfig: IBlockConfig = object : IBlockConfig {
        override val blockContext: Context
            get() = this@Prism.blockContext
        override val blockSessionType: BlockSessionType
            get() = this@Prism.blockSessionType
        override val appId: String
            get() = this@Prism.sessionConfig.blockAppId
        override val appSecret: String
            get() = this@Prism.sessionConfig.blockAppSecret
        override val sdkUserId: String
            get() = this@Prism.sessionConfig.blockSdkUserId
        override val accessToken: String
            get() = this@Prism.sessionConfig.blockAccessToken
        override val metaData: String
            get() = this@Prism.sessionConfig.blockMetaData
        // Delegates to Prism.clearSession, so clearing through the interface takes the same path
        // as clearing directly.
        override fun clearBlockSession(callback: () -> Unit) = with(this@Prism) {
            clearSession { callback() }
        }
    }
    /**
     * Built fresh from the config on every read, so it always reflects the latest updateProfile or
     * login result.
     */
    val profile: UserProfile
        get() = UserProfile(
            userId = this.sessionConfig.blockUserId,
            birthYear = this.sessionConfig.blockUserBirthYear,
            gender = this.sessionConfig.blockUserGender,
            ageVerifiedType = this.sessionConfig.blockUserAgeVerifiedType,
        )

    fun checkLogin(listener: IPrismCallback) {
        if (blockConfig.isValid()) {
            when {
                // Every session type except ADCASH needs a valid profile. Without one, the stored
                // config is cleared through logout and the listener gets the generic error.
                blockConfig.blockSessionType != BlockSessionType.ADCASH && profile.isValid() == false -> {
                    logout {
                        listener.onFailure(blockContext.getString(R.string.acb_string_business_usecase_session_message_error))
                    }
                }

                // An SDK user id and token are already stored, so the login call is skipped and
                // only the bucket sync runs.
                isLogin -> {
                    bucket.synchronization(blockConfig) { listener.onSuccess() }
                }

                else -> {
                    UserInteractor.Login(blockContext, blockConfig).putLogin(profile) {
                        when (it) {
                            is InteractDataResult.Success -> {
                                Settings.pixel.info(sourceName = SourceName) { "putLogin { result: success }" }
                                // The server's SDK user id, token and age-verified type are saved
                                // before the sync, so blockConfig hands the new credentials to the
                                // Bucket.
                                this.sessionConfig.update(
                                    blockSdkUserId = it.contract.sdkUserID,
                                    blockAccessToken = it.contract.blockAccessToken,
                                    blockUserAgeVerifiedType = it.contract.ageVerifiedType
                                )
                                bucket.synchronization(blockConfig) { listener.onSuccess() }
                            }

                            is InteractDataResult.Failure -> {
                                Settings.pixel.error(sourceName = SourceName) { "putLogin { result: failure, message: ${it.message} }" }
                                listener.onFailure(it.message)
                            }
                        }
                    }
                }
            }
        } else {
            Settings.pixel.error(sourceName = SourceName) { "blockConfig.isValid { isValid: ${blockConfig.isValid()} }" }
            listener.onFailure(blockContext.getString(R.string.acb_string_business_usecase_session_message_error))
        }
    }

    fun clearSession(callback: () -> Unit) {
        // The config is cleared before the connector is told. When ProductConnectorType.from gives
        // null, the callback runs at once instead.
        PrismFactory.clear(this.blockContext, this.blockSessionType)
        ProductConnectorType.from(this.blockSessionType)?.also { connectorType ->
            ProductConnector.clearSession(
                this@Prism.blockContext,
                connectorType,
                { callback() }
            )
        } ?: run {
            callback()
        }
    }

    val isInit: Boolean
        get() {
            // True only when both the app id and the app secret are non-empty; either one being
            // empty makes it false.
            return (this.sessionConfig.blockAppId.isNotEmpty() && this.sessionConfig.blockAppSecret.isNotEmpty())
        }
    val isLogin: Boolean
        get() {
            // Stricter than having a token alone, because the profile must also pass isValid.
            return (this.profile.isValid() && this.sessionConfig.blockSdkUserId.isNotEmpty() && this.sessionConfig.blockAccessToken.isNotEmpty())
        }
    val isValid: Boolean
        get() {
            return this.sessionConfig.validAppKey
        }

    fun logout(callback: () -> Unit) {
        // Same order as clearSession, but the connector is asked to log out rather than to clear
        // its session.
        PrismFactory.clear(this.blockContext, this.blockSessionType)
        ProductConnectorType.from(this.blockSessionType)?.also { connectorType ->
            ProductConnector.logout(
                this@Prism.blockContext,
                connectorType,
                { callback() }
            )
        } ?: run {
            callback()
        }
    }

    /**
     * Changes only the age-verified type; every other stored field is left as it is.
     */
    fun updateAgeVerified(ageVerifiedType: AgeVerifiedType) {
        this.sessionConfig.update(
            blockUserAgeVerifiedType = ageVerifiedType
        )
    }

    fun updateBlock(blockAppId: String, blockAppSecret: String) {
        this.sessionConfig.update(
            blockAppId = blockAppId,
            blockAppSecret = blockAppSecret,
        )
    }

    fun updateMetaData(metaData: String) {
        this.sessionConfig.update(
            blockMetaData = metaData
        )
    }

    fun updateProfile(profile: UserProfile) {
        // Example: the stored id is empty and "a" arrives, so "a" is stored. Then "b" arrives: the
        // session is cleared, dropping the old user's data, and "b" is written. If "a" arrives
        // again while "a" is stored, nothing changes, even when its birth year or gender differ.
        when {
            this.sessionConfig.blockUserId.isEmpty() -> {
                this.sessionConfig.update(
                    blockUserId = profile.userId,
                    blockUserBirthYear = profile.birthYear,
                    blockUserGender = profile.gender
                )
            }

            profile.userId != this.sessionConfig.blockUserId -> {
                this.sessionConfig.sessionClear()
                this.sessionConfig.update(
                    blockUserId = profile.userId,
                    blockUserBirthYear = profile.birthYear,
                    blockUserGender = profile.gender
                )
            }

            else -> Unit
        }
    }
}
