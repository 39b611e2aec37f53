/*
 * Holds sending strategies in registration order and passes each dispatched event to all of them,
 * calling their register and unregister hooks.
 */
package com.dramevik.logging.strategy

import com.dramevik.logging.model.events.Event

internal class SendingStrategyRegistry {
    private val strategies: MutableList<RegisteredSendingStrategy> = mutableListOf()

    fun unregisterAll() {
        strategies.apply {
            forEach { it.onUnregistered() }
            clear()
        }
    }

    fun dispatchEvent(event: Event) {
        strategies.forEach { it.onEvent(event) }
    }

    /**
     * There is no duplicate check: a strategy added twice receives each event twice, and
     * unregister removes only one copy.
     */
    fun register(sendingStrategy: RegisteredSendingStrategy) {
        strategies.add(sendingStrategy)
        sendingStrategy.onRegistered()
    }

    fun unregister(sendingStrategy: RegisteredSendingStrategy) {
        if(strategies.contains(sendingStrategy)) {
            sendingStrategy.onUnregistered()
            strategies.remove(sendingStrategy)
        }
    }
}
