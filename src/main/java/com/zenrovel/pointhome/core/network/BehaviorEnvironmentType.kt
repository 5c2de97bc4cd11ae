/*
 * Maps an environment string to a BehaviorEnvironmentType, ignoring case via Locale.ROOT, so "QA"
 * gives QA; any string that matches no value falls back to LIVE.
 */
package com.zenrovel.pointhome.core.network

import java.util.Locale

enum class BehaviorEnvironmentType(val value: String) {
    DEV("dev"),
    QA("qa"),
    STAGE("stage"),
    LIVE("live");

    companion object {
        fun from(value: String): BehaviorEnvironmentType = with(value.lowercase(Locale.ROOT)) {
            when (this) {
                QA.value -> QA
                DEV.value -> DEV
                STAGE.value -> STAGE
                LIVE.value -> LIVE
                else -> LIVE
            }
        }
    }
}
