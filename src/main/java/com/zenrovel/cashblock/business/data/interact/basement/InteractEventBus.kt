/*
 * Turns block events into broadcasts for the host app: forbidden, inspection, service closed and
 * unauthorized. Each post method first cancels all work queued through InteractExecutor. It then
 * queues a message on a main-looper handler, which sends the broadcast 150 ms later. A
 * synchronized set of action codes, shared by the posting side and the handler, allows one pending
 * broadcast per action, and the handler clears a code after sending. makeWatcherFilter builds an
 * IntentFilter that matches the same four action names.
 */
package com.zenrovel.cashblock.business.data.interact.basement

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.zenrovel.cashblock.domain.basement.block.BlockActionType
import com.zenrovel.cashblock.domain.support.extension.getHostPackageName
import com.zenrovel.cashblock.domain.support.idiom.SingletonContextHolder
import java.util.Collections

internal class InteractEventBus private constructor(
    private val context: Context
) {
    private val sourceName = "InteractEventBus"
    /**
     * Resolved on first use, so the host package is looked up only when the first broadcast is
     * sent.
     */
    private val appPackageName: String by lazy { context.getHostPackageName() }
    /**
     * Holds the codes of actions waiting to be broadcast. requestBroadcast adds to it and
     * ActionHandler removes from it on the main thread.
     */
    private val eventSets: MutableSet<Int> = Collections.synchronizedSet(HashSet())
    private val onActionHandler = ActionHandler()

    companion object : SingletonContextHolder<InteractEventBus>(::InteractEventBus) {
        fun makeWatcherFilter(): IntentFilter {
            return IntentFilter().also {
                it.addAction(BlockActionType.UNAUTHORIZED.actionName)
                it.addAction(BlockActionType.FORBIDDEN.actionName)
                it.addAction(BlockActionType.INSPECTION.actionName)
                it.addAction(BlockActionType.SERVICE_CLOSED.actionName)
            }
        }
    }

    private inner class ActionHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val actionCode = msg.what
            val actionName = msg.obj.toString()
            // Setting the package limits delivery to receivers in the host package. The code is
            // removed only after sending, so a post that arrives before removal is still treated
            // as pending.
            context.sendBroadcast(Intent().setPackage(appPackageName).setAction(actionName))
            if (eventSets.contains(actionCode)) {
                eventSets.remove(actionCode)
            }
            Settings.pixel.info(tag = sourceName, msg = {
                """
                ActionHandler -> handleMessage {
                |   actionCode: $actionCode,
                |   actionName: $actionName
                }
                """.trimIndent()
            })
        }
    }

    // An action already waiting to be broadcast is not queued again.
    private fun requestBroadcast(actionType: BlockActionType, request: () -> Unit) {
        // For example, two postForbidden calls within 150 ms send one broadcast: the second call
        // finds the code and only logs. A call made after the broadcast queues a new one.
        if (eventSets.contains(actionType.actionCode).not()) {
            Settings.pixel.info(tag = sourceName, msg = { "requestBroadcast -> queued: ${actionType.actionName}" })

            eventSets.add(actionType.actionCode)
            val message = Message().apply {
                this.what = actionType.actionCode
                this.obj = actionType.actionName
            }
            onActionHandler.sendMessageDelayed(message, 150)
            // Runs only when a new message was queued, after it is on the handler.
            request()
        } else {
            Settings.pixel.info(tag = sourceName, msg = { "requestBroadcast -> already queued: ${actionType.actionName}" })
        }
    }

    fun postForbidden() {
        // The cancel comes before requestBroadcast, so queued work is dropped even when this
        // action is already pending.
        InteractExecutor.cancelToAllQueue(context)
        requestBroadcast(BlockActionType.FORBIDDEN) {
            Settings.pixel.info(tag = sourceName, msg = { "postForbidden" })
        }
    }

    fun postInspection() {
        InteractExecutor.cancelToAllQueue(context)
        requestBroadcast(BlockActionType.INSPECTION) {
            Settings.pixel.info(tag = sourceName, msg = { "postInspection" })
        }
    }

    fun postServiceClosed() {
        InteractExecutor.cancelToAllQueue(context)
        requestBroadcast(BlockActionType.SERVICE_CLOSED) {
            Settings.pixel.info(tag = sourceName, msg = { "postServiceClosed" })
        }
    }

    fun postUnauthorized() {
        InteractExecutor.cancelToAllQueue(context)
        requestBroadcast(BlockActionType.UNAUTHORIZED) {
            Settings.pixel.info(tag = sourceName, msg = { "postUnauthorized" })
        }
    }
}
