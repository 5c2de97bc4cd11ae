/*
 * Log message that shows the stored date of the last successful report.
 */
package com.zenrovel.pointhome.network.entity

internal class DAUUpTimeLog(private val timeStamp: String) : () -> String {
    override fun invoke(): String =
        "TrackDAU requestDAU::UpTime : $timeStamp"
}
