/*
 * Base for button views that enlarge slightly while pressed.
 */
package com.zenrovel.pointhome.button

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewbinding.ViewBinding

import com.zenrovel.pointhome.view.base.BaseFrameLayout

@SuppressLint("ClickableViewAccessibility")
abstract class BaseButtonView<B : ViewBinding>(context: Context, attrs: AttributeSet? = null) : BaseFrameLayout<B>(context, attrs) {
    init {
        // A press scales the view up by 2.5%, and a release or cancel resets it. Move events leave
        // the scale unchanged.
        setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                scaleX = 1.025F
                scaleY = 1.025F
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                scaleX = 1.0F
                scaleY = 1.0F
            }
            // Returning false leaves the event unconsumed, so the view's normal click handling
            // still runs.
            false
        }
    }
}
