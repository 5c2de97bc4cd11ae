/*
 * Turns a Joda DateTime into a feed label, measured against the current clock on every read. Times
 * more than two days past show an absolute date. Otherwise the gap decides the label: seconds,
 * minutes, hours, or "어제" with the time. toFeedTimeShort drops the time from its absolute form.
 */
package com.zenrovel.cashblock.domain.support.extension

import org.joda.time.DateTime
import org.joda.time.Period

/**
 * 피드(목록) > 포맷 적용
 */
val DateTime.toFeedTime: String
    get() {
        if (this.millis < DateTime().minusDays(2).millis) {
            return toString("yyyy.MM.dd HH:mm")
        }

        try {
            val currentTime = DateTime()
            // Ordering the two instants keeps the period positive, so near-future times are
            // labelled like past ones.
            val diffPeriod = if (currentTime.isAfter(this)) {
                Period(this, currentTime)
            } else {
                Period(currentTime, this)
            }

            // A time months ahead passes the past-only check above, and toStandardDays then throws
            // on the months; the catch falls back to the date. Example: 90 minutes ago gives 0
            // days, 90 minutes and "1시간 전".
            return when (diffPeriod.toStandardDays().days) {
                0 -> when {
                    diffPeriod.toStandardSeconds().seconds < 60 -> "방금"
                    diffPeriod.toStandardMinutes().minutes < 60 -> "${diffPeriod.toStandardMinutes().minutes}분 전"
                    diffPeriod.toStandardHours().hours < 24 -> "${diffPeriod.toStandardHours().hours}시간 전"
                    else -> ""
                }

                1 -> "어제 ${toString("HH:mm")}"
                else -> toString("yyyy.MM.dd HH:mm")
            }
        } catch (e: Exception) {
            return toString("yyyy.MM.dd HH:mm")
        }
    }

/**
 * 피드(목록) > 포맷 적용
 */
val DateTime.toFeedTimeShort: String
    get() {
        if (this.millis < DateTime().minusDays(2).millis) {
            return toString("yyyy.MM.dd")
        }

        try {
            val currentTime = DateTime()
            val diffPeriod = if (currentTime.isAfter(this)) {
                Period(this, currentTime)
            } else {
                Period(currentTime, this)
            }

            return when (diffPeriod.toStandardDays().days) {
                0 -> when {
                    diffPeriod.toStandardSeconds().seconds < 60 -> "방금"
                    diffPeriod.toStandardMinutes().minutes < 60 -> "${diffPeriod.toStandardMinutes().minutes}분 전"
                    diffPeriod.toStandardHours().hours < 24 -> "${diffPeriod.toStandardHours().hours}시간 전"
                    else -> ""
                }

                1 -> "어제 ${toString("HH:mm")}"
                else -> toString("yyyy.MM.dd")
            }
        } catch (e: Exception) {
            return toString("yyyy.MM.dd")
        }
    }
