/*
 * Suspends the caller until the settings callback resumes it, which turns the callback-based admin
 * request into a suspending call.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.network.reomte.ApiAdmin
import kotlinx.coroutines.suspendCancellableCoroutine

internal object AppDataStore {
    private const val NAME = "AppDataStore#AppSettings"
    suspend fun requestAppSettings(): Unit = suspendCancellableCoroutine { continuation ->
        val callback = AppSettingsCallback(continuation)
        ApiAdmin.getSettings(callback)
    }
}
