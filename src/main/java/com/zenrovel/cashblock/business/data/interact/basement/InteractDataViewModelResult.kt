/*
 * Models the states a view model exposes for a data interaction: in progress, completed with a
 * non-null result, or failed with a status, error and message. The companion factories build each
 * state, and postError copies the status, error and message from an InteractDataResult.Failure.
 */
package com.zenrovel.cashblock.business.data.interact.basement

import android.content.Context

internal sealed class InteractDataViewModelResult<out T> {
    object InProgress : InteractDataViewModelResult<Nothing>()
    data class Complete<out T : Any>(val result: T) : InteractDataViewModelResult<T>()
    data class Error<T>(
        val status: Int,
        val error: String,
        val message: String
    ) : InteractDataViewModelResult<T>()

    companion object {
        fun postInProgress(): InProgress = InProgress

        fun <T : Any> postComplete(
            result: T
        ): Complete<T> = Complete(result)

        fun <T, R> postError(
            error: InteractDataResult.Failure<R>
        ): Error<T> = Error(error.status, error.error, error.message)

        /**
         * Returns an Error with status 0 and fixed texts whatever failure is passed, so callers
         * see one session message for every such case.
         */
        fun <T, R> postSessionError(
            context: Context,
            error: InteractDataResult.Failure<R>
        ): Error<T> = Error(
            0,
            "session is not initialized",
            "네트워크가 연결되어 있지 않거나 일시적인 오류가 발생하였습니다.\\n잠시 후 다시 시도해 주세요."
        )

    }
}
