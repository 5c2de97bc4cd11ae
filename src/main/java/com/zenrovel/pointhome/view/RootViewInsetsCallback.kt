/*
 * Pads the given view at the bottom by the part of the keyboard inset that sits above the system
 * bars, and consumes the insets so that no child view receives them.
 */
package com.zenrovel.pointhome.view

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import com.zenrovel.pointhome.core.utils.LogTracer
import kotlin.math.max

class RootViewInsetsCallback(
    private val systemBars: Int,
    private val ime: Int,
    private val view: View
) : OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBarsInsets = windowInsets.getInsets(systemBars)
        val imeInsets = windowInsets.getInsets(ime)
        LogTracer.d {
            """inset INFO :
            |systemBarsInsets bottom : ${systemBarsInsets.bottom} 
            |imeInsets bottom : ${imeInsets.bottom}""".trimMargin()
        }
        // With an IME bottom of 900 and a system-bar bottom of 120, the padding is 780. With the
        // keyboard hidden the IME bottom is 0, so the negative difference is clamped to 0.
        val imeBottomHeight = max(0, imeInsets.bottom - systemBarsInsets.bottom)
        view.setPadding(0, 0, 0, imeBottomHeight)
        return WindowInsetsCompat.CONSUMED
    }
}
