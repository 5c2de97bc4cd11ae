package com.zenrovel.pointhome.button

import android.graphics.PointF

/**
 * What FloatingViewHolder reports of a touch on the button.
 */
interface IFloatingViewCallback {
    fun actionDropEnter()
    fun actionDropOver()
    fun actionDropExit()
    fun actionStart(position: PointF)
    fun actionMove(position: PointF)
    fun actionRelease(position: PointF)
    fun actionFinished(position: PointF)
    fun actionClick()
}
