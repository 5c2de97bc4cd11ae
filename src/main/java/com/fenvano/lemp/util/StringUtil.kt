/*
 * Offers small text helpers for cleaning input before matching.
 */
package com.fenvano.lemp.util

import android.text.TextUtils

object StringUtil {

    @JvmStatic
    fun sanitize(input: String?): String? {
        // Keeps Hangul syllables, ASCII letters, digits and whitespace; null or empty input gives
        // an empty string.
        return if (TextUtils.isEmpty(input)) "" else input?.replace("[^가-힣xfe0-9a-zA-Z\\s]".toRegex(), "")
    }

    fun extractDigits(input: String?): String {
        if (TextUtils.isEmpty(input)) {
            return ""
        }
        val digits = StringBuffer()
        for (c in input!!) {
            if (Character.isDigit(c)) {
                digits.append(c)
            }
        }
        return digits.toString()
    }
}
