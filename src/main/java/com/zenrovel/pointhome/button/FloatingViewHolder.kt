/*
 * Turns a view into a floating button that can be tapped, long-pressed or dragged inside a holder
 * view, reporting each gesture to an IFloatingViewCallback. handleTouch receives every touch on
 * the button, stops any running fling or docking animation, and routes the event to the down, move
 * or up handler, which share the start, moving and intersect flags. A drag moves the button with
 * the finger and reports when it enters or leaves the exit view. Releasing away from the exit view
 * flings the button on each axis and then snaps it with an overshoot, and actionFinished fires
 * once both axes have docked; useOverlayButton gates movement and every callback except click,
 * while show, hide and setButtonPosition handle visibility and placement through posted runnables.
 */
package com.zenrovel.pointhome.button

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.OvershootInterpolator
import androidx.dynamicanimation.animation.FlingAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import com.zenrovel.pointhome.core.utils.LogTracer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Gesture positions are tracked as button centers, converted with buttonViewSize, while fling
 * bounds, docking targets and the exit-overlap rectangle use the view's laid-out width and height
 * instead.
 */
@SuppressLint("ClickableViewAccessibility")
class FloatingViewHolder(
    private val activity: Activity,
    private val buttonView: View,
    private val buttonViewSize: PointF,
    private val holderView: View,
    private val exitView: View,
    private val actionCallback: IFloatingViewCallback
) {

    companion object {
        private val NAME: String = FloatingViewHolder::class.java.simpleName
    }

    /**
     * Edge the button snaps to on one axis after a fling; NONE keeps the released coordinate for
     * that axis.
     */
    private enum class HorizontalStick {
        NONE, START, END
    }

    private enum class VerticalStick {
        NONE, TOP, BOTTOM
    }

    /**
     * Both are set to the same time on ACTION_DOWN; a pointer down or up overwrites the second
     * with 1, and from then until the next ACTION_DOWN the mismatch makes handleTouch end any drag
     * in progress.
     */
    private var actionFirstEventMillis = 0L
    private var actionSecondEventMillis = 0L

    /**
     * Kept so handleTouch can cancel an animation that is still running when the finger touches
     * the button again.
     */
    private var animationDockingX: ObjectAnimator? = null
    private var animationFlingX: FlingAnimation? = null

    private var animationDockingY: ObjectAnimator? = null
    private var animationFlingY: FlingAnimation? = null

    /**
     * Set by the delayed runnable or by the first move past the slop; decides between release and
     * click on ACTION_UP.
     */
    private var isActionStart = false
    /**
     * True from the first move beyond the slop radius until the gesture ends; only then does the
     * button follow the finger.
     */
    private var isActionMoving = false
    /**
     * Tracks whether the button's rectangle overlaps the exit view, so drop-over and drop-exit
     * fire once per crossing and ACTION_UP turns into a drop.
     */
    private var isActionIntersects = false
    /**
     * Friction for both fling animations; a larger value stops the button sooner.
     */
    private val flingFriction = 1.7f
    /**
     * Fraction of the button's size by which a docked button overhangs the holder edge: a
     * 100-px-wide button docked at the start edge ends at x = -7.
     */
    private val dockingBasePercent = 0.07F
    /**
     * Exit and holder hit rectangles in their parents' coordinates, filled once the holder is laid
     * out; the exit one is read again on every drag step.
     */
    private val rectViewExit = Rect()
    private val rectViewHolder = Rect()
    private val rectStickHolder = Rect()

    /**
     * Button center for the current gesture: the center at ACTION_DOWN plus the finger's raw
     * displacement.
     */
    private var currentViewPosition = PointF()
    private var originalViewPosition = PointF()
    /**
     * Raw screen coordinates of ACTION_DOWN, so the displacement stays correct while the button
     * itself moves under the finger.
     */
    private val originalTouchPosition = PointF()

    private val velocityTracker: VelocityTracker = VelocityTracker.obtain()
    /**
     * Fling start speeds are clamped to an eighth of the platform's maximum fling velocity.
     */
    private val velocityMax = ViewConfiguration.get(activity).scaledMaximumFlingVelocity / 8F
    /**
     * Distance the finger must travel before a touch counts as a drag instead of a tap or long
     * press.
     */
    private val scaledTouchSlop: Int = ViewConfiguration.get(activity).scaledTouchSlop

    private var useOverlayButton: Boolean = true

    /**
     * Long-press delay in milliseconds; if no move past the slop happens within it, the runnable
     * marks the gesture started and reports the center from ACTION_DOWN.
     */
    private val onActionStartTimeTick: Long = 350L
    private val onActionStartExecuteHandler = Handler(Looper.getMainLooper())
    private val onActionStartExecuteRunnable = Runnable {
        isActionStart = true
        sendActionStart(b = currentViewPosition)
    }

    /**
     * First flag marks X docking finished, second marks Y. When an assignment makes both true,
     * actionFinished fires with the button's top-left corner and the pair resets for the next
     * release: X ends gives (true, false), Y ends gives (true, true), which fires and resets to
     * (false, false). Assigning an equal pair does nothing.
     */
    private var dockingCompleted = Pair(false, false)
        set(value) {
            if (field != value) {
                field = value
                if (field.first && field.second) {
                    sendActionFinished(b = PointF(buttonView.x, buttonView.y))
                    field = Pair(false, false)
                }
            }
        }

    private val TAG: String = "${NAME}:${activity.javaClass.simpleName}"

    /**
     * Posted so the holder has been measured; the touch listener is installed only then, so
     * touches before the first layout pass go unhandled.
     */
    init {
        holderView.post {
            rectStickHolder.apply {
                // Stick thresholds are inset 12% of the width and 6% of the height: a 1000×2000
                // holder gives left 120, top 120, right 880, bottom 1880.
                left = (holderView.measuredWidth * 0.12F).toInt()
                top = (holderView.measuredHeight * 0.06F).toInt()
                right = (holderView.measuredWidth - holderView.measuredWidth * 0.12F).toInt()
                bottom = (holderView.measuredHeight - holderView.measuredHeight * 0.06F).toInt()
            }
            exitView.getHitRect(rectViewExit)
            holderView.getHitRect(rectViewHolder)

            buttonView.setOnTouchListener { _, event ->
                handleTouch(event = event)
            }
        }
    }

    /**
     * Shifts a copy of the event to raw screen coordinates before feeding the tracker, because the
     * button moves during the drag and its local coordinates would shift with it.
     */
    private fun addMovement(event: MotionEvent) {
        if (!useOverlayButton) return
        val eventNew = MotionEvent.obtain(event)
        eventNew.offsetLocation(eventNew.rawX - eventNew.x, eventNew.rawY - eventNew.y)
        computeCurrentVelocity(event = eventNew, units = 500, maxVelocity = 10000F)
    }

    /**
     * Flings only when the button's left edge lies within the holder's horizontal range, clamping
     * the fling to that range; otherwise it docks at once. The velocity is the tracker's value
     * computed by motionEventActionUp, in pixels per second, limited to ±velocityMax. The end
     * listener also runs when the fling is cancelled, and either way docking starts from where the
     * button stopped, keeping the release y.
     */
    private fun animateFlingX(releasePosition: PointF) {
        val minX = rectViewHolder.left.toFloat()
        val maxX = rectViewHolder.right - buttonView.width.toFloat()
        if (buttonView.x in minX..maxX) {
            animationFlingX = FlingAnimation(FloatValueHolder()).apply {
                setStartVelocity(min(max(velocityTracker.xVelocity, -velocityMax), velocityMax))
                setMinValue(minX)
                setMaxValue(maxX)
                setStartValue(buttonView.x)
                setFriction(flingFriction)
                setMinimumVisibleChange(1f)
                addUpdateListener { _, value, _ ->
                    buttonView.x = value.roundToInt().toFloat()
                }
                addEndListener { _, _, _, _ ->
                    dockingX(releasePosition = PointF(buttonView.x, releasePosition.y))
                }
                start()
            }
        } else {
            dockingX(releasePosition = PointF(buttonView.x, releasePosition.y))
        }
    }

    /**
     * Vertical counterpart of animateFlingX, bounded by the holder's top and bottom and docking
     * with the release x.
     */
    private fun animateFlingY(releasePosition: PointF) {
        val minY = rectViewHolder.top.toFloat()
        val maxY = rectViewHolder.bottom - buttonView.height.toFloat()
        if (buttonView.y in minY..maxY) {
            animationFlingY = FlingAnimation(FloatValueHolder()).apply {
                setStartVelocity(min(max(velocityTracker.yVelocity, -velocityMax), velocityMax))
                setMinValue(minY)
                setMaxValue(maxY)
                setStartValue(buttonView.y)
                setFriction(flingFriction)
                setMinimumVisibleChange(1f)
                addUpdateListener { _, value, _ ->
                    buttonView.y = value.roundToInt().toFloat()
                }
                addEndListener { _, _, _, _ ->
                    dockingY(releasePosition = PointF(releasePosition.x, buttonView.y))
                }
                start()
            }
        } else {
            dockingY(releasePosition = PointF(releasePosition.x, buttonView.y))
        }
    }

    /**
     * With no event it only recomputes from movements already added; without maxVelocity the
     * tracker is given no explicit cap.
     */
    private fun computeCurrentVelocity(event: MotionEvent? = null, units: Int, maxVelocity: Float? = null) {
        if (!useOverlayButton) return
        event?.let { velocityTracker.addMovement(it) }
        if (maxVelocity != null) {
            velocityTracker.computeCurrentVelocity(units, maxVelocity)
        } else {
            velocityTracker.computeCurrentVelocity(units)
        }

    }

    /**
     * Example with a 120×80 size: center (200, 300) becomes corner (140, 260).
     */
    private fun convertCenterToCorner(centerPosition: PointF): PointF {
        return PointF(
            centerPosition.x - (buttonViewSize.x / 2F),
            centerPosition.y - (buttonViewSize.y / 2F)
        )
    }

    private fun convertCornerToCenter(cornerPosition: PointF): PointF {
        return PointF(
            cornerPosition.x + (buttonViewSize.x / 2F),
            cornerPosition.y + (buttonViewSize.y / 2F)
        )
    }

    /**
     * Animates only x toward makeDockedPosition's target over 250 ms with an overshoot; the end
     * callback, which also runs when the animator is cancelled, marks the X half of
     * dockingCompleted.
     */
    private fun dockingX(releasePosition: PointF) {
        val finalPosition = makeDockedPosition(releasePosition = releasePosition)
        animationDockingX = ObjectAnimator.ofFloat(buttonView, "x", finalPosition.x).apply {
            duration = 250L
            interpolator = OvershootInterpolator()
            addListener(object : AnimatorEventCallback() {
                override fun onAnimationEnd(animation: Animator) {
                    dockingCompleted = dockingCompleted.copy(first = true)
                }
            })
            start()
        }
    }

    /**
     * Same as dockingX for y, marking the Y half.
     */
    private fun dockingY(releasePosition: PointF) {
        val finalPosition = makeDockedPosition(releasePosition = releasePosition)
        animationDockingY = ObjectAnimator.ofFloat(buttonView, "y", finalPosition.y).apply {
            duration = 250L
            interpolator = OvershootInterpolator()
            addListener(object : AnimatorEventCallback() {
                override fun onAnimationEnd(animation: Animator) {
                    dockingCompleted = dockingCompleted.copy(second = true)
                }
            })
            start()
        }
    }

    /**
     * Every event first stops running flings and dockings so the finger takes over the button.
     */
    private fun handleTouch(event: MotionEvent): Boolean {
        // Flings are cancelled before dockings because a cancelled fling's end listener starts a
        // docking animator, which the checks below can then reach too.
        if (animationFlingX?.isRunning == true) {
            animationFlingX?.cancel()
        }
        if (animationFlingY?.isRunning == true) {
            animationFlingY?.cancel()
        }

        if (animationDockingX?.isRunning == true) {
            animationDockingX?.cancel()
        }
        if (animationDockingY?.isRunning == true) {
            animationDockingY?.cancel()
        }

        if (event.action == MotionEvent.ACTION_DOWN) {
            actionFirstEventMillis = System.currentTimeMillis()
            actionSecondEventMillis = actionFirstEventMillis
        }

        if (event.action == MotionEvent.ACTION_POINTER_DOWN || event.action == MotionEvent.ACTION_POINTER_UP) {
            actionSecondEventMillis = 1L
        }

        // After a second finger has touched, an ongoing drag is ended once as if the finger
        // lifted; clearing isActionMoving keeps it from repeating, and the event is still
        // dispatched below.
        if (actionFirstEventMillis != actionSecondEventMillis) {
            if (isActionMoving) {
                isActionMoving = false
                motionEventActionUp(motionEvent = event)
            }
        }

        // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this listener.
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                motionEventActionDown(motionEvent = event)
            }

            MotionEvent.ACTION_UP -> {
                motionEventActionUp(motionEvent = event)
            }

            MotionEvent.ACTION_MOVE -> {
                motionEventActionMove(motionEvent = event)
            }

            MotionEvent.ACTION_CANCEL -> {
                onActionStartExecuteHandler.removeCallbacks(onActionStartExecuteRunnable)
                // A cancelled gesture drops nothing: a button over the exit view is released.
                isActionIntersects = false
                // Only a drag in progress goes through the up path, flinging and docking;
                // otherwise no click fires and false is returned.
                if (isActionMoving) motionEventActionUp(motionEvent = event) else false
            }

            else -> {
                false
            }
        }
    }

    /**
     * Euclidean distance from the down point: dx 6 and dy 8 give 10, which lies outside a slop of
     * 8.
     */
    private fun isTouchWithinSlopOfOriginalTouch(dx: Float, dy: Float): Boolean {
        val diffLength = sqrt(dx.toDouble().pow(2.0) + dy.toDouble().pow(2.0))
        return diffLength < scaledTouchSlop
    }

    /**
     * Each axis is decided independently from the button's current position rather than the
     * release point; a 100-px button in a 1000-px-wide holder docking at END goes to 900 + 7 =
     * 907, while NONE keeps the release coordinate.
     */
    private fun makeDockedPosition(releasePosition: PointF): PointF {
        var xDocked: Float = when (makeStickHorizontalMode()) {
            HorizontalStick.START -> -(buttonView.width * dockingBasePercent)
            HorizontalStick.END -> (holderView.width - buttonView.width) + (buttonView.width * dockingBasePercent)
            HorizontalStick.NONE -> releasePosition.x
        }
        var yDocked: Float = when (makeStickVerticalMode()) {
            VerticalStick.TOP -> -(buttonView.height * dockingBasePercent)
            VerticalStick.BOTTOM -> (holderView.height - buttonView.height) + (buttonView.height * dockingBasePercent)
            VerticalStick.NONE -> releasePosition.y
        }
        return PointF(xDocked, yDocked)
    }

    /**
     * START is tested first, against the button's left edge; END compares its right edge, using
     * buttonViewSize, with the inset line. With thresholds 120 and 880, a 100-px button at x = 800
     * reaches 900 and docks at END.
     */
    private fun makeStickHorizontalMode(): HorizontalStick {
        if (rectStickHolder.left >= buttonView.x) {
            return HorizontalStick.START
        }
        if (rectStickHolder.right <= buttonView.x + buttonViewSize.x) {
            return HorizontalStick.END
        }
        return HorizontalStick.NONE
    }

    private fun makeStickVerticalMode(): VerticalStick {
        if (rectStickHolder.top >= buttonView.y) {
            return VerticalStick.TOP
        }
        if (rectStickHolder.bottom <= buttonView.y + buttonViewSize.y) {
            return VerticalStick.BOTTOM
        }
        return VerticalStick.NONE
    }

    /**
     * Resets all gesture flags, records the button center and finger position, and arms the
     * long-press runnable.
     */
    private fun motionEventActionDown(motionEvent: MotionEvent): Boolean {
        isActionStart = false
        isActionMoving = false
        isActionIntersects = false
        originalViewPosition = convertCornerToCenter(
            cornerPosition = PointF(
                buttonView.x,
                buttonView.y
            )
        )
        currentViewPosition = PointF(originalViewPosition.x, originalViewPosition.y)
        originalTouchPosition.set(motionEvent.rawX, motionEvent.rawY)
        // send action start
        onActionStartExecuteHandler.postDelayed(onActionStartExecuteRunnable, onActionStartTimeTick)
        return true
    }

    /**
     * Until the gesture has started, movement below the slop on both axes is ignored; crossing it
     * on either axis cancels the timer and reports start at once.
     */
    private fun motionEventActionMove(motionEvent: MotionEvent): Boolean {
        val movedX = motionEvent.rawX - originalTouchPosition.x
        val movedY = motionEvent.rawY - originalTouchPosition.y
        // send action start
        if (!isActionStart) {
            if (abs(movedX) >= scaledTouchSlop || abs(movedY) >= scaledTouchSlop) {
                onActionStartExecuteHandler.removeCallbacks(onActionStartExecuteRunnable)
                sendActionStart(currentViewPosition)
                isActionStart = true
            } else {
                return true
            }
        }
        currentViewPosition = PointF(originalViewPosition.x + movedX, originalViewPosition.y + movedY)
        // The start test above is per axis but this one is a radius, so after a long press a move
        // of (5, 5) with a slop of 8, about 7.07 long, still leaves the button in place.
        if (!isTouchWithinSlopOfOriginalTouch(movedX, movedY)) {
            if (isActionMoving) {
                addMovement(motionEvent)
                moveFloatingButton(centerPosition = currentViewPosition)
            } else {
                // first move beyond the touch slop
                isActionMoving = true
                // The first move past the slop only marks dragging and reports actionMove, once
                // per drag; the button follows from the next event. Clearing the tracker keeps
                // earlier gestures out of the fling speed.
                velocityTracker.clear()
                addMovement(motionEvent)
                sendActionMove(currentViewPosition)
            }
        }
        return true
    }

    /**
     * Chosen in priority order: over the exit view it reports a drop and leaves the button where
     * it is; after a drag it computes velocity, reports release and flings; after a long press
     * without a drag it only reports release; otherwise it cancels the pending start and reports a
     * click.
     */
    private fun motionEventActionUp(motionEvent: MotionEvent): Boolean {
        return if (isActionIntersects) {
            sendActionDropEnter()
            true
        } else if (isActionMoving) {
            // Units of 1000 make velocities pixels per second, the unit the fling animations take.
            val millisec = 1000
            computeCurrentVelocity(units = millisec)
            sendActionRelease(currentViewPosition)
            returnPosition(releasePosition = currentViewPosition)
            true
        } else if (isActionStart) {
            sendActionRelease(currentViewPosition)
            true
        } else {
            onActionStartExecuteHandler.removeCallbacks(onActionStartExecuteRunnable)
            sendActionClick()
            true
        }
    }

    /**
     * Builds the button's rectangle from the center, then on the button's queue moves the view and
     * compares that rectangle with a freshly read exit hit rect, so drop-over and drop-exit fire
     * only when the overlap changes.
     */
    private fun moveFloatingButton(centerPosition: PointF) {
        if (!useOverlayButton) return
        val position = convertCenterToCorner(centerPosition = centerPosition)
        val x = position.x
        val rect = Rect(
            x.toInt(),
            position.y.toInt(),
            (x + buttonView.width).toInt(),
            (position.y + buttonView.height).toInt()
        )
        buttonView.post {
            buttonView.x = rect.left.toFloat()
            buttonView.y = rect.top.toFloat()
            exitView.getHitRect(rectViewExit)
            if (Rect.intersects(rectViewExit, rect)) {
                if (!isActionIntersects) {
                    isActionIntersects = true
                    sendActionDropOver()
                }
            } else {
                if (isActionIntersects) {
                    isActionIntersects = false
                    sendActionDropExit()
                }
            }
        }
    }

    /**
     * Both axes start together and finish independently; dockingCompleted joins them.
     */
    private fun returnPosition(releasePosition: PointF) {
        if (!useOverlayButton) return
        animateFlingX(releasePosition = releasePosition)
        animateFlingY(releasePosition = releasePosition)
    }

    /***
     * send action
     */
    private fun sendActionClick() {
        // Unlike the other send methods, click is reported even when useOverlayButton is false.
        LogTracer.i { "$TAG -> sendActionClick" }
        actionCallback.actionClick()
    }

    private fun sendActionDropEnter() {
        if (!useOverlayButton) return
        LogTracer.i { "$TAG -> sendActionDropEnter" }
        actionCallback.actionDropEnter()
    }

    private fun sendActionDropExit() {
        if (!useOverlayButton) return
        LogTracer.i { "$TAG -> sendActionDropExit" }
        actionCallback.actionDropExit()
    }

    private fun sendActionDropOver() {
        if (!useOverlayButton) return
        LogTracer.i { "$TAG -> sendActionDropOver" }
        actionCallback.actionDropOver()
    }

    private fun sendActionFinished(b: PointF) {
        if (!useOverlayButton) return
        LogTracer.i { "$TAG -> sendActionFinished -> $b" }
        actionCallback.actionFinished(b)
    }

    private fun sendActionMove(b: PointF) {
        if (!useOverlayButton) return
        LogTracer.i { "$TAG -> sendActionMove -> $b" }
        actionCallback.actionMove(b)
    }

    private fun sendActionRelease(b: PointF) {
        if (!useOverlayButton) return
        LogTracer.i { "$TAG -> sendActionRelease -> $b" }
        actionCallback.actionRelease(b)
    }

    private fun sendActionStart(b: PointF) {
        if (!useOverlayButton) return
        LogTracer.i { "$TAG -> sendActionStart -> $b" }
        actionCallback.actionStart(b)
    }

    /***
     * show & hide
     */
    fun hide(hideCallback: (() -> Unit) = {}) {
        // Shrinks and fades the button to nothing over 100 ms, then sets it GONE before calling
        // hideCallback; a button that is not visible calls it at once.
        if (buttonView.visibility == View.VISIBLE) {
            buttonView.animate()
                .alpha(0F).scaleX(0F).scaleY(0F)
                .setDuration(100L)
                .withEndAction {
                    buttonView.visibility = View.GONE
                    hideCallback()
                }.start()
        } else {
            hideCallback()
        }
    }

    internal fun isShow() = (buttonView.visibility == View.VISIBLE)

    /**
     * Turning this off freezes the button during drags, skips flings and silences every callback
     * except click.
     */
    fun setAllowOverlayButton(allow: Boolean) {
        useOverlayButton = allow
    }

    fun setButtonAlpha(alpha: Float) {
        // Waits 50 ms, then animates alpha over 200 ms only if the button is visible by then.
        buttonView.postDelayed({
            if (isShow()) {
                buttonView.animate().setDuration(200L).alpha(alpha).start()
            }
        }, 50L)
    }

    /**
     * Treats position as the top-left corner and clamps it into the holder once the holder is
     * measured; an x or y exactly equal to 10 leaves the button unmoved. Example: holder 1000
     * wide, button 100, x = 950 gives 900.
     */
    fun setButtonPosition(position: PointF) {
        if (position.x == 10F || position.y == 10F) return
        holderView.post {
            try {
                val intHolderWidth = holderView.measuredWidth
                val intHolderHeight = holderView.measuredHeight
                val intViewWidth = when {
                    // A negative width or height is replaced with 10 for the clamping.
                    buttonView.width < 0 -> 10
                    else -> buttonView.width
                }
                val intViewHeight = when {
                    buttonView.height < 0 -> 10
                    else -> buttonView.height
                }
                LogTracer.i { "$TAG -> setButtonPosition -> holder: ($intHolderWidth, $intHolderHeight), view: ($intViewWidth, $intViewHeight), position: $position" }
                val positionX: Float = when {
                    position.x < 0F -> 0F // view가 0, 0 위치에서 시작해야 하므로 음수가 되지않도록 방어
                    position.x + intViewWidth > intHolderWidth -> (intHolderWidth - intViewWidth).toFloat()
                    else -> position.x
                }
                val positionY: Float = when {
                    position.y < 0F -> 0F // view가 0, 0 위치에서 시작해야 하므로 음수가 되지않도록 방어
                    position.y + intViewHeight > intHolderHeight -> (intHolderHeight - intViewHeight).toFloat()
                    else -> position.y
                }
                buttonView.x = positionX
                buttonView.y = positionY
                LogTracer.i { "$TAG -> setButtonPosition -> result: ($positionX, $positionY)" }
            } catch (e: Exception) {
                // Any failure puts the button at the holder's origin.
                LogTracer.e { "setButtonPosition -> exception: ${e.message}" }
                buttonView.x = 0F
                buttonView.y = 0F
            }
        }
    }

    /**
     * Everything runs on the holder's queue. With a position the button becomes visible but
     * transparent first, and setButtonPosition posts again, so placement lands after this
     * runnable. The animated path reaches full scale and the target alpha in 125 ms before
     * showCallback; the other path applies them at once and calls it directly.
     */
    fun show(alpha: Float = 1F, position: PointF? = null, isAnimation: Boolean = true, showCallback: (() -> Unit) = {}) {
        holderView.post {
            if (position != null) {
                buttonView.alpha = 0F
                buttonView.visibility = View.VISIBLE
                setButtonPosition(position = position)
            }
            if (isAnimation) {
                buttonView.visibility = View.VISIBLE
                try {
                    buttonView.animate()
                        .alpha(alpha)
                        .scaleX(1F)
                        .scaleY(1F)
                        .setDuration(125L)
                        .withEndAction {
                            showCallback()
                        }.start()
                } catch (e: Throwable) {
                    // ignore
                }
            } else {
                buttonView.scaleX = 1F
                buttonView.scaleY = 1F
                buttonView.alpha = alpha
                buttonView.visibility = View.VISIBLE
                showCallback()
            }
        }
    }
}
