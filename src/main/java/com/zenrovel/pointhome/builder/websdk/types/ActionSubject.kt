/*
 * Lists the subjects a web message can name, found by an exact string match.
 */
package com.zenrovel.pointhome.builder.websdk.types

enum class ActionSubject(val value: String) {
    ADID("adid"),
    TOKEN("token"),
    REQUEST("request"),
    EXPIRE("expire"),
    SETTING("setting");

    companion object {
        fun fromValue(value: String): ActionSubject? {
            // The match is exact and case-sensitive, and a value with no match returns null.
            return values().firstOrNull { it.value == value }
        }
    }
}
