/*
 * Relays the engine's timeout event to the listener's onTimeout. No engine parameters are read, so
 * the handler holds only the listener.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.EventHandler
import com.dramevik.capture.document.wrapper.engine.constants.EventType

internal class TimeoutHandler(
    private val aggregator: DocumentCaptureListener,
): EventHandler(EventType.TIMEOUT) {
    override fun Callback() {
        aggregator.onTimeout()
    }
}
