/*
 * Persists SDK settings in one private SharedPreferences file, which is opened lazily from
 * PointHomeSDK.appContext on first use. Private typed getters and putters wrap that file. The
 * nested objects group named keys by area as properties whose get and set read or write the file
 * directly, with no in-memory copy. Ordinary writes use apply, which is asynchronous, while each
 * area's clear uses a blocking commit and logs failures instead of throwing.
 */
package com.zenrovel.pointhome.repository

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.zenrovel.pointhome.PointHomeSDK
import com.zenrovel.pointhome.core.utils.LogTracer

internal object PrefRepository {

    private val sharedPreferences: SharedPreferences by lazy {
        PointHomeSDK.appContext.getSharedPreferences("zenrovel-point-home:preferences", Context.MODE_PRIVATE)
    }
    fun clearAll() = sharedPreferences.edit().clear().apply()
    /**
     * Each name gets its own editor and apply, so the removals are separate writes rather than one
     * batch, and names that are not stored are ignored.
     */
    fun removeAll(vararg names: String) {
        names.forEach {
            sharedPreferences.edit().remove(it).apply()
        }
    }

    private fun getInt(name: String, defaultValue: Int = 0): Int {
        return sharedPreferences.getInt(name, defaultValue)
    }

    private fun putInt(name: String, value: Int) {
        sharedPreferences.edit().putInt(name, value).apply()
    }

    private fun getLong(name: String, defaultValue: Long = 0): Long {
        return sharedPreferences.getLong(name, defaultValue)
    }

    private fun putLong(name: String, value: Long) {
        sharedPreferences.edit().putLong(name, value).apply()
    }

    private fun getFloat(name: String, defaultValue: Float = 0f): Float {
        return sharedPreferences.getFloat(name, defaultValue)
    }

    private fun putFloat(name: String, value: Float) {
        sharedPreferences.edit().putFloat(name, value).apply()
    }

    /**
     * If the platform returns null, the fallback is the empty string, not defaultValue.
     */
    private fun getString(name: String, defaultValue: String = ""): String {
        return sharedPreferences.getString(name, defaultValue) ?: ""
    }

    private fun putString(name: String, value: String) {
        sharedPreferences.edit().putString(name, value).apply()
    }

    private fun getBoolean(name: String, defaultValue: Boolean = false): Boolean {
        return sharedPreferences.getBoolean(name, defaultValue)
    }

    private fun putBoolean(name: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(name, value).apply()
    }
    private fun has(name: String): Boolean {
        return sharedPreferences.contains(name)
    }

// <editor-fold desc="[ BY AREA ]">

    object AppInfo {
        private const val APP_ID = "app-info:app-id"
        private const val TIMESTAMP = "app-info:time-stamp"

        var appId: String
            get() = getString(APP_ID, "")
            set(value) = putString(APP_ID, value)
        var timeStamp: String
            get() = getString(TIMESTAMP)
            set(value) = putString(TIMESTAMP, value)

        /**
         * Removes only the two AppInfo keys, each with its own blocking commit. A failure on one
         * key is logged and the other key is still tried.
         */
        @SuppressLint("ApplySharedPref")
        fun clear() {
            listOf(TIMESTAMP, APP_ID).forEach {
                LogTracer.d(message = { "AppInfo removing : $it" })
                runCatching { sharedPreferences.edit().remove(it).commit() }.onFailure { exception ->
                    LogTracer.e(message =  {"AppInfo removed_exception : $it, ${exception.stackTraceToString()}"})
                }
            }
        }
    }

    /**
     * Keys are used exactly as the caller passes them, with no area prefix, and a missing key
     * loads as the empty string.
     */
    object Web {
        fun saveWebStorage(key: String, value: String) = putString(key, value)
        fun loadWebStorage(key: String) = getString(key, "")

        @SuppressLint("ApplySharedPref")
        fun clear(key: String) {
            runCatching {  sharedPreferences.edit().remove(key).commit() }
                .onFailure { exception ->
                    LogTracer.e(message = { "Web removed_exception : $key, ${exception.stackTraceToString()}" })
                }
        }
    }

    object Account {
        private const val USER_ID = "account:access-id"
        private const val GUEST_WHETHER = "account:guest-whether"
        private const val ACCESS_TOKEN = "account:access-token"
        private const val USER_KEY = "account:user-key"
        private const val EXTERNAL_TOKEN = "account:external_token"


        /**
         * These getters return the empty string or false when their key has never been written.
         */
        var userId: String
            get() = getString(USER_ID)
            set(value) = putString(USER_ID, value)
        var guestWhether: Boolean
            get() = getBoolean(GUEST_WHETHER, false)
            set(value) = putBoolean(GUEST_WHETHER, value)
        var loginToken: String
            get() = getString(ACCESS_TOKEN)
            set(value) = putString(ACCESS_TOKEN, value)
        var userKey: String
            get() = getString(USER_KEY)
            set(value) = putString(USER_KEY, value)
        var externalToken: String
            get() = getString(EXTERNAL_TOKEN)
            set(value) = putString(EXTERNAL_TOKEN, value)

        @SuppressLint("ApplySharedPref")
        fun clear() {
            // Only the user ID and access token are removed. The guest flag, user key and external
            // token stay stored until clearAll or removeAll drops them.
            listOf(USER_ID, ACCESS_TOKEN).forEach {
                LogTracer.d(message = { "Account remove : $it" })
                runCatching { sharedPreferences.edit().remove(it).commit() }.onFailure { exception ->
                    LogTracer.e(message =  { "Account removed_exception : $it, ${exception.stackTraceToString()}" })
                }
            }
        }
    }

    object FloatingButton {
        private const val FLOATINGBUTTON_POS_X = "floating_button:pos-x"
        private const val FLOATINGBUTTON_POS_Y = "floating_button:pos-y"
        /**
         * Both axes fall back to 10.0 until a position has been saved.
         */
        var positionX: Float
            get() = getFloat(FLOATINGBUTTON_POS_X, 10.0f) //default position
            set(value) = putFloat(FLOATINGBUTTON_POS_X, value)
        var positionY: Float
            get() = getFloat(FLOATINGBUTTON_POS_Y, 10.0f) //default position
            set(value) = putFloat(FLOATINGBUTTON_POS_Y, value)
    }

// </editor-fold>
}
