/*
 * Receives the lifecycle calls and the saved events, from which a strategy decides when to send.
 */
package com.dramevik.logging.strategy

import com.dramevik.logging.model.events.Event

/**
 * Decides when to send the buffered events: told when it is registered, of each saved event, and
 * when it is unregistered.
 */
interface RegisteredSendingStrategy {
    fun onRegistered()
    fun onEvent(event: Event)
    fun onUnregistered()
}
