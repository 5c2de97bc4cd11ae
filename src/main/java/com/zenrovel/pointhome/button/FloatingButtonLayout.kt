/*
 * Hosts a draggable floating button whose drag, drop and tap events come back from a
 * FloatingViewHolder as callbacks. It turns those events into drop-zone visuals, vibration, saved
 * positions and click dispatch. The init block builds the holder and wires a single
 * IFloatingViewCallback. Dropping the button on the exit view hides it and turns later show calls
 * on this instance into no-ops. A tap reaches the listener given to setOnClickListener only when
 * the coin state is Success and the button is shown.
 */
package com.zenrovel.pointhome.button

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.PointF
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.AttributeSet
import androidx.core.view.isVisible
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.error.PointHomeError
import com.zenrovel.pointhome.databinding.AvtcbLyComponentFloatingButtonBinding
import com.zenrovel.pointhome.repository.PrefRepository
import com.zenrovel.pointhome.statehelper.FloatingButtonState
import com.zenrovel.pointhome.view.base.BaseFrameLayout

/**
 * Requires an Activity context, because init passes activity to the holder right after the type
 * check and vibration looks up services through it.
 */
@SuppressLint("ViewConstructor")
internal class FloatingButtonLayout(
    context: Context,
    attrs: AttributeSet? = null
) : BaseFrameLayout<AvtcbLyComponentFloatingButtonBinding>(context, attrs) {

    companion object {
        const val NAME: String = "FloatingButton#Layout"
    }

    /**
     * Passed to the holder as buttonViewSize and not changed anywhere in this class.
     */
    private val buttonSize: PointF = PointF(10F, 10F)
    private lateinit var activity: Activity
    internal lateinit var floatingViewHolder: FloatingViewHolder
    /**
     * Cleared when the button is dropped on the exit zone, and nothing in this class sets it back
     * to true.
     */
    private var useOverlayButton: Boolean = true
    /**
     * True while the button hovers over the drop zone. floatingButtonHide sets it from its
     * closeCashButton argument, and floatingButtonShow resets it.
     */
    internal var isCloseCashButton: Boolean = false
    /**
     * Kept here rather than attached to the layout, so only actionFloatingButton invokes it.
     */
    private var onButtonClickListener: OnClickListener? = null
    /**
     * Receives the error carried by an Error coin state when the button is tapped.
     */
    var onInitError: ((PointHomeError) -> Unit)? = null

    init {
        if (context is Activity) {
            this.activity = context
        }
        this.floatingViewHolder = FloatingViewHolder(
            activity = this.activity,
            buttonView = binding.avtCpBaseOverlayCashButtonView,
            buttonViewSize = buttonSize,
            holderView = this,
            exitView = binding.avtCpBaseDropZoneView,
            actionCallback = object : IFloatingViewCallback {
                override fun actionDropEnter() {
                    // Once the holder finishes hiding, the drag zone is removed and
                    // useOverlayButton is cleared, which blocks every later floatingButtonShow.
                    floatingViewHolder.hide {
                        binding.avtCpBaseWrapDragZone.visibility = GONE
                        this@FloatingButtonLayout.useOverlayButton = false
                    }
                }

                override fun actionDropOver() {
                    // Hovering arms the close flag, swaps the prompt to the hide confirmation,
                    // shows the delete icon and gives a short buzz.
                    this@FloatingButtonLayout.isCloseCashButton = true
                    binding.avtCpTvDropZoneInfo.text = "캐시버튼을 잠시 숨기시겠습니까?"
                    binding.avtCpTvDropZoneInfoDescription.text = "* 앱을 다시 실행하시면 캐시버튼이 노출됩니다."
                    binding.avtCpIvDropZoneDelete.visibility = VISIBLE
                    requestVibrate()
                }

                override fun actionDropExit() {
                    // Reverts what actionDropOver set, except for the vibration.
                    this@FloatingButtonLayout.isCloseCashButton = false
                    binding.avtCpTvDropZoneInfo.text = "캐시버튼을 원하는 위치로 이동해보세요."
                    binding.avtCpTvDropZoneInfoDescription.text = ""
                    binding.avtCpIvDropZoneDelete.visibility = GONE
                }

                override fun actionStart(position: PointF) {
                    floatingViewHolder.setButtonAlpha(1F)
                    // Only when the button is currently shown, the drag zone starts at alpha 0 and
                    // fades in to 1 over 400 ms.
                    if (this@FloatingButtonLayout.isShow) {
                        binding.avtCpBaseWrapDragZone.alpha = 0F
                        binding.avtCpBaseWrapDragZone.isVisible = true
                        binding.avtCpBaseWrapDragZone.animate()
                            .setDuration(400L)
                            .alpha(1F)
                            .start()
                    }
                }

                override fun actionMove(position: PointF) {
                    // Resets the same fields as actionDropExit.
                    this@FloatingButtonLayout.isCloseCashButton = false
                    binding.avtCpTvDropZoneInfo.text = "캐시버튼을 원하는 위치로 이동해보세요."
                    binding.avtCpTvDropZoneInfoDescription.text = ""
                    binding.avtCpIvDropZoneDelete.visibility = GONE
                }

                override fun actionRelease(position: PointF) {
                    floatingViewHolder.setButtonAlpha(1F)
                    // Fades the drag zone out over 400 ms and sets it invisible only after the
                    // fade ends.
                    binding.avtCpBaseWrapDragZone
                        .animate()
                        .setDuration(400L)
                        .alpha(0F)
                        .withEndAction {
                            binding.avtCpBaseWrapDragZone.isVisible = false
                        }
                        .start()
                }

                override fun actionFinished(position: PointF) {
                    // floatingButtonShow reads these saved coordinates back as the position to
                    // show the button at.
                    PrefRepository.FloatingButton.positionX = position.x
                    PrefRepository.FloatingButton.positionY = position.y
                    LogTracer.i {
                        """
                            paramPosition {
                                X: ${position.x},
                                Y: ${position.y}
                            },
                            viewPosition {
                                X: ${binding.avtCpBaseOverlayCashButtonView.x},
                                Y: ${binding.avtCpBaseOverlayCashButtonView.y}
                            },
                            savedPosition {
                               X: ${PrefRepository.FloatingButton.positionX},
                               Y: ${PrefRepository.FloatingButton.positionY}
                            }
                            """.trimIndent()
                    }
                }

                override fun actionClick() {
                    // Dispatches the tap first, then fades out the drag zone the same way
                    // actionRelease does.
                    this@FloatingButtonLayout.actionFloatingButton()
                    binding.avtCpBaseWrapDragZone.animate()
                        .setDuration(400L)
                        .alpha(0F)
                        .withEndAction {
                            binding.avtCpBaseWrapDragZone.isVisible = false
                        }
                        .start()
                }
            }
        )
    }

    private fun actionFloatingButton() {
        // The handling depends on the state's current value: Loading ignores the tap, Error
        // retries, and Success opens.
        val state = binding.avtCpBaseOverlayCashButtonView.floatingButtonState.coinState.value
        when (state) {
            is FloatingButtonState.CoinState.Loading -> return
            is FloatingButtonState.CoinState.Error -> {
                // The tap on an Error state retries the profile request and forwards the error to
                // onInitError, without calling the click listener.
                binding.avtCpBaseOverlayCashButtonView.floatingButtonState.buttonProfileRequest()
                this.onInitError?.invoke(state.error)
            }

            is FloatingButtonState.CoinState.Success -> {
                // The listener receives the button view only after the hide completes, and only if
                // the button was shown.
                if (this.isShow) {
                    this.floatingButtonHide(hideCallback = {
                        onButtonClickListener?.onClick(binding.avtCpBaseOverlayCashButtonView)
                    })
                }
            }
        }
    }

    private fun isShowCondition(): Boolean {
        LogTracer.i {
            """
            FloatingButton#Layout -> isShowCondition {
                isShow: ${isShow},
                isCloseCashButton: ${isCloseCashButton},
                binding.avtCpBaseOverlayCashButtonView.isVisible: ${binding.avtCpBaseOverlayCashButtonView.isVisible} 
            }
            """.trimIndent()
        }
        // Only isCloseCashButton decides the result; the logged isShow and visibility values are
        // informational.
        return !this.isCloseCashButton
    }

    private fun requestVibrate() {
        // On API 31+ this uses the VibratorManager default vibrator with a 35 ms one-shot at
        // amplitude 100 of 255. Older versions use the legacy 35 ms call. If the service cast
        // fails, the safe cast skips the vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (activity.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)
                ?.defaultVibrator
                ?.let {
                    it.vibrate(VibrationEffect.createOneShot(35, 100))
                }
        } else {
            (activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)
                ?.let {
                    it.vibrate(35)
                }
        }
    }

    /**
     * Reflects the holder's state, not this layout's own visibility.
     */
    internal val isShow: Boolean
        get() = this.floatingViewHolder.isShow()

    internal fun destroyed() {
        // Stops the button view's state observation; intended for teardown.
        binding.avtCpBaseOverlayCashButtonView.stopObserving()
    }

    internal fun floatingButtonHide(
        closeCashButton: Boolean = false,
        hideCallback: () -> Unit = {}
    ) {
        LogTracer.i { "FloatingButton#Layout -> hide()" }
        // The flag and hideCallback run inside the holder's hide callback, in that order.
        floatingViewHolder.hide {
            this.isCloseCashButton = closeCashButton
            hideCallback()
        }
    }

    internal fun floatingButtonShow(
        animation: Boolean = true,
        callback: () -> Unit = {}
    ) {
        // Returns before the profile request once the button has been dropped on the exit zone.
        if (!this.useOverlayButton) {
            LogTracer.i { "FloatingButton#Layout -> state { useOverlayButton is False }" }
            return
        }
        // Runs on every call that passes the useOverlayButton check, even when the button is
        // already visible.
        binding.avtCpBaseOverlayCashButtonView.floatingButtonState.buttonProfileRequest()
        LogTracer.i {
            """
            FloatingButton#Layout -> show@ButtonView {
                x: ${binding.avtCpBaseOverlayCashButtonView.x},
                y: ${binding.avtCpBaseOverlayCashButtonView.y},
                isVisible: ${binding.avtCpBaseOverlayCashButtonView.isVisible}
            }
            """.trimIndent()
        }

        // Resetting the flag first means an earlier hide with closeCashButton = true does not
        // block this show.
        this.isCloseCashButton = false
        if (!this.isShowCondition()) {
            return
        }
        // A button that is already visible stays where it is and is not repositioned.
        if (binding.avtCpBaseOverlayCashButtonView.isVisible) {
            LogTracer.i { "FloatingButton#Layout -> state { already show button }" }
            return
        }
        PrefRepository.FloatingButton.apply {
            // For example, after a drag that finished at (120, 480), the button reappears at (120,
            // 480) with alpha 1.
            floatingViewHolder.show(
                alpha = 1F,
                position = PointF(positionX, positionY),
                isAnimation = animation,
                showCallback = { callback() }
            )
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        // Does not call super, so the listener is used only for tap dispatch from the holder.
        this.onButtonClickListener = l
    }
}
