/*
 * Sends the daily-activity report only when the stored date of the last successful report differs
 * from today's date. The callback saves the new date on success, so later calls on the same day
 * return at once.
 */
package com.zenrovel.pointhome.network.entity

import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.network.reomte.ApiAdmin
import com.zenrovel.pointhome.repository.PrefRepository
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal object DAUFunction {
    private const val NAME = "TrackDAU"
    /**
     * The yyyy-MM-dd text is compared by plain string equality. A stored value in any other form
     * never matches, so the request is sent.
     */
    private var dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    suspend fun requestDAUSettings(): Unit = suspendCancellableCoroutine { continuation ->
        val upTime = PrefRepository.AppInfo.timeStamp
        val currentDate = dateFormat.format(Date())
        LogTracer.s {
            DAUUpTimeLog(upTime).invoke()
        }

        if (upTime != currentDate) {
            val callback = DAUSettingsCallback(currentDate, continuation)
            ApiAdmin.postDAU(callback)
        } else {
            LogTracer.e {
                DAUQuotaExceededLog.invoke()
            }
            // A same-day call completes normally and makes no request.
            continuation.resume(Unit)
        }
    }
}
