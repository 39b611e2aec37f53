/*
 * Wraps CaptureEvents, passes onEvent straight through, and tracks when the last throttled success
 * was handed on.
 */
package com.dramevik.capturesdk

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ThrottledCaptureListener(private val events: CaptureEvents) : CaptureEvents {

    private val defaultScope = CoroutineScope(Dispatchers.Default)
    internal val mainScope = CoroutineScope(Dispatchers.Main)

    internal var isThrottled = false

    private var lastValues = 0 to 0
    private var lastEventTime = System.currentTimeMillis()

    companion object {
        internal const val THROTTLE_DELAY = 5_000L
        // Returns true once 5000 ms have passed since lastEventTime, which is set at construction
        // and reset by each notifyThrottledCaptureSuccess. At 4999 ms it returns false.
        internal fun isIntervalElapsed(t: ThrottledCaptureListener): Boolean {
            val currentTimeMillis = System.currentTimeMillis()
            val eventsDelta = currentTimeMillis - t.lastEventTime
            return eventsDelta >= THROTTLE_DELAY
        }
    }


    override fun onEvent() {
        events.onEvent()
    }

    /** Ends the throttling and hands the event on. */
    internal fun notifyThrottledCaptureSuccess() {
        isThrottled = false
        lastEventTime = System.currentTimeMillis()
        events.onEvent()
    }
}
