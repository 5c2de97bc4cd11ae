/*
 * provideEventBusBehavior builds a new bus on each call, whereas jsEventBusBehavior returns one
 * shared object.
 */
package com.zenrovel.pointhome.core.eventbus

import androidx.annotation.Keep

@Keep
object EventBusModule {

    fun provideEventBusBehavior(): IEventBusBehavior<Event> {
        return EventBusBehavior()
    }

    fun jsEventBusBehavior(): IEventBusBehavior<JsEvent> {
        return JsEventBusBehavior
    }
}
