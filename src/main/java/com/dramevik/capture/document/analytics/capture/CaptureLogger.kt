/*
 * Turns capture outcomes into analytics events and passes them to AnalyticsLogger. Consecutive
 * attempts that have not yet succeeded are grouped under one attempt group. logCapture chooses
 * between continuing the previous group and starting a new one, logs the event, then stores the
 * event and its time so the next call can make the same choice. Remote capture events pass through
 * unchanged, and sendEvents flushes whatever the logger holds. Callers reach one shared instance
 * through getInstance.
 */
package com.dramevik.capture.document.analytics.capture

import com.dramevik.capture.document.analytics.AnalyticsLogger
import com.dramevik.capture.document.analytics.event.CaptureEvent
import com.dramevik.capture.document.analytics.event.Event
import com.dramevik.capture.document.analytics.event.EventType
import com.dramevik.capture.document.analytics.event.RemoteCaptureEvent
import com.dramevik.capture.document.analytics.event.Result
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class CaptureLogger {

    private var lastEvent: CaptureEvent? = null
    private var lastEventTimestamp: Long? = null
    /**
     * 30 minutes is 1,800,000 ms.
     */
    private val timeLimitBetweenCaptures = TimeUnit.MINUTES.toMillis(30)

    private fun isInTheTimeLimit(timestamp: Long) = System.currentTimeMillis() - timestamp < timeLimitBetweenCaptures

    private fun logCaptureEvent(data: Any) {
        val event = Event(EventType.CAPTURE, data)
        AnalyticsLogger.logEvent(event)
    }

    /**
     * Continues the group only if the last event was not a success, used the same mode and was
     * logged less than 30 minutes ago. For example, a failure 20 minutes earlier in the same mode
     * turns the next capture into attempt 2 of that group.
     */
    private fun shouldReuseAttemptId(captureStateFeedback: CaptureStateFeedback): Boolean =
        lastEvent != null &&
            lastEvent!!.status != Result.SUCCESS &&
            lastEvent!!.mode == captureStateFeedback.mode &&
            lastEventTimestamp != null &&
            isInTheTimeLimit(lastEventTimestamp!!)

    fun logCapture(captureStateFeedback: CaptureStateFeedback) {
        val event = if (shouldReuseAttemptId(captureStateFeedback)) {
            CaptureEvent(
                captureStateFeedback,
                lastEvent!!.attemptGroupId,
                lastEvent!!.attemptNumber + 1
            )
        } else {
            // A success, a mode change or a gap of 30 minutes or more starts a fresh group at
            // attempt 1.
            CaptureEvent(captureStateFeedback, UUID.randomUUID().toString(), 1)
        }
        logCaptureEvent(event)
        // Stored after logging so that the next logCapture compares against this attempt.
        lastEvent = event
        lastEventTimestamp = System.currentTimeMillis()
    }

    fun logRemoteCapture(event: RemoteCaptureEvent) {
        AnalyticsLogger.logEvent(Event(EventType.REMOTE_CAPTURE, event))
    }

    fun sendEvents() {
        AnalyticsLogger.flush()
    }

    companion object {

        private var instance: CaptureLogger? = null

        fun getInstance(): CaptureLogger {
            // The instance is created on the first call, and later calls return that same
            // instance.
            return instance ?: CaptureLogger().also { newInstance ->
                instance = newInstance
            }
        }
    }
}
