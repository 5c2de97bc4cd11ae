/*
 * Backs the Event bus with a shared flow exposed read-only, so only invokeEvent can emit.
 */
package com.zenrovel.pointhome.core.eventbus

import androidx.annotation.Keep
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Keep
class EventBusBehavior : IEventBusBehavior<Event> {

    /**
     * With no replay, emit waits for current collectors, and events sent while none are subscribed
     * are dropped.
     */
    private val _events = MutableSharedFlow<Event>()
    override val events: SharedFlow<Event> = _events.asSharedFlow()

    override suspend fun invokeEvent(event: Event) {
        _events.emit(event)
    }
}
