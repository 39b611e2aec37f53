/*
 * Adapts RemoteLogger to AnalyticsTracker. track stores an event through saveEvent, and runSafely
 * triggers send with the given success and failure callbacks.
 */
package com.dramevik.capture.document.analytics

import com.dramevik.logging.RemoteLogger

class RemoteLoggerAdapter(private val remoteLogger: RemoteLogger) : AnalyticsTracker {
    override fun track(eventName: String, data: Any) {
        remoteLogger.saveEvent(eventName, data)
    }

    override fun runSafely(successListener: () -> Unit, failureListener: (Throwable) -> Unit) {
        remoteLogger.send(successListener, failureListener)
    }
}
