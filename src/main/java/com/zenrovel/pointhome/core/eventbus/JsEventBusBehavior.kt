/*
 * Same flow-backed bus as EventBusBehavior, but declared as an object, so every user shares one
 * stream.
 */
package com.zenrovel.pointhome.core.eventbus

import androidx.annotation.Keep
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Keep
object JsEventBusBehavior : IEventBusBehavior<JsEvent> {

    /**
     * With no replay, an event emitted before anyone collects is lost.
     */
    private val _events = MutableSharedFlow<JsEvent>()
    override val events: SharedFlow<JsEvent> = _events.asSharedFlow()

    override suspend fun invokeEvent(event: JsEvent) {
        _events.emit(event)
    }
}
