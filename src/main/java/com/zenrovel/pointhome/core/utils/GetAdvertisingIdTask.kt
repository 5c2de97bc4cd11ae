/*
 * Fetches the advertising ID from Google Play services off the main thread. It returns a fixed
 * fallback string when tracking is limited, the ID is null or the lookup throws.
 */
package com.zenrovel.pointhome.core.utils

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GetAdvertisingIdTask {

    internal suspend fun getAdvertisingId(appContext: Context): String {
        // Runs on IO because getAdvertisingIdInfo blocks and may not be called on the main thread.
        return withContext(Dispatchers.IO) {
            try {
                val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                if (!adInfo.isLimitAdTrackingEnabled) {
                    adInfo.id ?: "00000000-0000-0000-0000-000000000000"
                } else {
                    "00000000-0000-0000-0000-000000000000"
                }
            } catch (e: Exception) {
                // Errors are logged and swallowed, so callers can't tell a failure from limited
                // tracking.
                LogTracer.e { "GetAdvertisingIdTask -> getAdvertisingId -> Exception { ${e.message} }" }
                "00000000-0000-0000-0000-000000000000"
            }
        }
    }
}
