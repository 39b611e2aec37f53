/*
 * Declares one callback for a capture's events, which takes no arguments.
 */
package com.dramevik.capturesdk

/** Receives the events of a capture. */
interface CaptureEvents {
    fun onEvent()
}
