package com.zenrovel.pointhome.core.eventbus

/**
 * LiveData 구독하는 쪽에서 observe()가 여러번 호출되는 경우 이벤트가 반복적으로 호출되게 된다.
 *
 * EventManager<T>는 래퍼클래스로 포함된 content 가 한번만 사용될 것이라는 것을 보장한다.
 */
open class EventManager<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * The first call returns the content; every later call returns null.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) null
        else {
            hasBeenHandled = true
            content
        }
    }

    /**
     * Returns the content without marking it handled.
     */
    fun peekContent(): T = content
}
