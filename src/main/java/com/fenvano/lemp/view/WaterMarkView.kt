package com.fenvano.lemp.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import android.view.View

/**
 * Full-size overlay that draws the water mark text markCount times, spread down the view, each
 * rotated by textRotation degrees. It takes no touches, so the page under it stays usable.
 * textAlpha is 0..1, textColor a colour string such as "#FF0000", textSize in sp.
 */
class WaterMarkView(context: Context) : View(context) {
    var textAlpha: Double = 0.2
    var textColor: String = "#808080"
    var textRotation: Double = -30.0
    var textSize: Double = 20.0
    var markCount: Int = 3

    var waterMark: String = ""
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setWaterMark(text: String) {
        waterMark = text
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (waterMark.isEmpty() || markCount <= 0) {
            return
        }
        paint.color = Color.parseColor(textColor)
        paint.alpha = (textAlpha.coerceIn(0.0, 1.0) * 255).toInt()
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize.toFloat(), resources.displayMetrics)
        paint.textAlign = Paint.Align.CENTER

        val x = width / 2f
        val step = height.toFloat() / markCount
        for (i in 0 until markCount) {
            val y = step * i + step / 2
            canvas.save()
            canvas.rotate(textRotation.toFloat(), x, y)
            canvas.drawText(waterMark, x, y, paint)
            canvas.restore()
        }
    }
}
