/*
 * Holds the floating button's coin state as a StateFlow that starts at Loading.
 * buttonProfileRequest resets it to Loading, then launches a main-thread coroutine that collects
 * validation results through CoinStateCollector, which writes Success or Error.
 */
package com.zenrovel.pointhome.statehelper

import com.zenrovel.pointhome.core.utils.error.PointHomeError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class FloatingButtonState {
    sealed class CoinState {
        object Loading : CoinState()
        data class Success(val coinValue: String, val colorRes: String = "", val iconRes: String = "") : CoinState()
        data class Error(val error: PointHomeError) : CoinState()
    }

    internal val coinState: StateFlow<CoinState> get() = _coinState
    /**
     * Internal so CoinStateCollector can write it, while coinState above exposes a read-only view.
     */
    internal val _coinState = MutableStateFlow<CoinState>(CoinState.Loading)

    internal fun buttonProfileRequest() {
        CoroutineScope(Dispatchers.Main).launch {
            _coinState.value = CoinState.Loading
            PointHomeDataValidate.handleResultRequests()
                .collect(CoinStateCollector(this@FloatingButtonState, this))
        }
    }
}
