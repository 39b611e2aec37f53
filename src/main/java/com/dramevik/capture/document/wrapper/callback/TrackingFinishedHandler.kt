/*
 * Binds a handler to the TRACKING_SEQUENCE_FINISHED event type through EventHandler. It stores the
 * listener, and its Callback takes no action.
 */
package com.dramevik.capture.document.wrapper.callback

import com.dramevik.capture.document.wrapper.DocumentCaptureListener
import com.dramevik.capture.document.wrapper.EventHandler
import com.dramevik.capture.document.wrapper.engine.constants.EventType

internal class TrackingFinishedHandler (
        private val aggregator: DocumentCaptureListener,
): EventHandler(EventType.TRACKING_SEQUENCE_FINISHED) {
    override fun Callback() {
    }
}
