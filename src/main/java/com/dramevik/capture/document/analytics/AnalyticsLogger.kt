/*
 * A process-wide switch in front of one AnalyticsTracker. install stores the tracker and triggers
 * a send; logEvent forwards events to track; flush triggers another send. Each of these acts only
 * while enabled.
 */
package com.dramevik.capture.document.analytics

import com.dramevik.capture.document.analytics.event.Event

object AnalyticsLogger {
    private var loggingEnabled: Boolean = false
    /**
     * Read only behind the loggingEnabled check, which becomes true only after this is assigned.
     */
    private lateinit var currentLogger: AnalyticsTracker

    fun install(logger: AnalyticsTracker) {
        if (!loggingEnabled) {
            currentLogger = logger
            loggingEnabled = true

            logger.runSafely(EmptySuccessCallback, LogFailureCallback)
        }
    }

    fun flush() {
        if (loggingEnabled) {
            currentLogger.runSafely(EmptySuccessCallback, LogFailureCallback)
        }
    }

    fun logEvent(event: Event) {
        if (loggingEnabled) {
            currentLogger.track(event.eventType.eventName, event.data)
        }
    }

    fun disable() {
        loggingEnabled = false
    }
}
