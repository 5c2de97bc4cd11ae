/*
 * Lists the top-level message types that the web bridge handles.
 */
package com.zenrovel.pointhome.builder.websdk.types

enum class ActionType(val value: String) {
    REQUEST("request"),
    AUTH("auth"),
    OPEN("open");

    companion object {
        fun fromValue(value: String): ActionType? {
            // Any unmatched string, including the empty string, gives null.
            return values().firstOrNull { it.value == value }
        }
    }
}
