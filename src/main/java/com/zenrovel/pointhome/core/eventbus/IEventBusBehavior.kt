/*
 * Contract for a bus: senders suspend in invokeEvent, and subscribers collect events.
 */
package com.zenrovel.pointhome.core.eventbus

import androidx.annotation.Keep
import kotlinx.coroutines.flow.SharedFlow

@Keep
interface IEventBusBehavior<T> {
    val events: SharedFlow<T>
    suspend fun invokeEvent(event: T)
}
