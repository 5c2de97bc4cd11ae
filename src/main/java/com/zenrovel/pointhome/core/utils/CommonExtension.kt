/*
 * Small extension helpers for dp and px conversion, HTML parsing, grouped number formatting, hex
 * color strings and URL encoding. The conversions use the system display density rather than a
 * context's. The URL helpers return an empty string on failure instead of throwing.
 */
package com.zenrovel.pointhome.core.utils

import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.text.Spanned
import com.zenrovel.pointhome.core.network.Envelope
import java.net.URLDecoder
import java.net.URLEncoder

internal val Float.toDP: Float
    get() = this / Resources.getSystem().displayMetrics.density

internal val String.toHtml: Spanned
    get() {
        // Devices before Nougat use the deprecated one-argument overload because
        // FROM_HTML_MODE_LEGACY needs API 24.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            Html.fromHtml(this)
        } else {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        }
    }

/**
 * Grouping follows the default locale, e.g. 1234567 becomes "1,234,567" under US English.
 */
internal val Int.toLocale: String
    get() = String.format("%,d", this)

/**
 * Adds 0.5f so that a later Int truncation rounds to nearest, e.g. 10f at density 2.75 gives
 * 28.0f.
 */
internal val Float.toPX: Float
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f)

/**
 * Checks for '#' anywhere, so "ff0000" becomes "#ff0000" while any value already holding '#' is
 * returned unchanged.
 */
internal val String.verifyHexColor: String
    get() = if (this.contains("#")) {
        this
    } else {
        "#${this}"
    }

internal fun String.replaceEmpty(replace: String): String {
    return if (this.isEmpty()) replace else this
}

/**
 * Caps the display at over, e.g. with over 999, 1500 gives "999+" and 500 gives "500".
 */
internal fun Int.toLocaleOver(over: Int): String {
    return if (this >= over) {
        "${String.format("%,d", over)}+"
    } else String.format("%,d", this)
}

/**
 * Malformed escapes or an unsupported charset name are caught and yield "".
 */
internal fun String.urlDecode(encodeType: Envelope.EncodeType = Envelope.EncodeType.UTF8): String {
    return try {
        URLDecoder.decode(this, encodeType.value)
    } catch (_: Exception) {
        ""
    }
}

internal fun String.urlEncode(encodeType: Envelope.EncodeType = Envelope.EncodeType.UTF8): String {
    return try {
        URLEncoder.encode(this, encodeType.value)
    } catch (_: Exception) {
        ""
    }
}

internal val Int.toDP: Float
    get() = this / Resources.getSystem().displayMetrics.density

internal val Int.toPX: Float
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f)
