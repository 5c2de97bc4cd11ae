package com.zenrovel.pointhome.button

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.view.isVisible
import com.zenrovel.pointhome.R
import com.zenrovel.pointhome.core.utils.LogTracer
import com.zenrovel.pointhome.core.utils.error.PointHomeErrorUnit
import com.zenrovel.pointhome.databinding.AvtcbLyCashbuttonWidgetBinding
import com.zenrovel.pointhome.statehelper.FloatingButtonState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 캐시버튼: coinState 를 관찰해 로딩, 코인 값, 오류 상태를 보여준다.
 */
class CashButtonView(
    context: Context,
    attrs: AttributeSet? = null
) : BaseButtonView<AvtcbLyCashbuttonWidgetBinding>(context, attrs) {

    internal val floatingButtonState = FloatingButtonState()
    private var observeJob: Job? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (observeJob == null) {
            observeJob = CoroutineScope(Dispatchers.Main).launch {
                floatingButtonState.coinState.collect { render(it) }
            }
        }
    }

    internal fun stopObserving() {
        observeJob?.cancel()
        observeJob = null
    }

    private fun render(state: FloatingButtonState.CoinState) {
        LogTracer.d { "CashButtonView -> render -> $state" }
        binding.progressBar.isVisible = state is FloatingButtonState.CoinState.Loading
        binding.phFbTvCoin.isVisible = state is FloatingButtonState.CoinState.Success
        binding.phFbIvCenterIcon.isVisible = state is FloatingButtonState.CoinState.Success
        binding.phFbIvStateholder.isVisible = state is FloatingButtonState.CoinState.Error
        when (state) {
            is FloatingButtonState.CoinState.Loading -> {}
            is FloatingButtonState.CoinState.Success -> {
                binding.phFbTvCoin.text = state.coinValue
                // colorRes is a colour text ("#RRGGBB"), iconRes a drawable name; unknown values keep the defaults
                runCatching { Color.parseColor(state.colorRes) }.onSuccess { binding.phFbTvCoin.setTextColor(it) }
                val icon = resources.getIdentifier(state.iconRes, "drawable", context.packageName)
                binding.phFbIvCenterIcon.setImageResource(if (icon != 0) icon else R.drawable.ph_fb_ic_coin_fill_unit)
            }
            is FloatingButtonState.CoinState.Error -> binding.phFbIvStateholder.setImageResource(
                when (state.error.errorType) {
                    PointHomeErrorUnit.IN_MAINTENANCE.name -> R.drawable.ph_fb_ic_service_inspection
                    PointHomeErrorUnit.NETWORK_ERROR.name -> R.drawable.ph_fb_ic_service_no_connect
                    else -> R.drawable.ph_fb_ic_service_error
                }
            )
        }
    }
}
