/*
 * Makes a DelayCounter, imported as CaptureTimer, from a 5-second span, a 1-second interval and
 * the firstPageScanned callback.
 */
package com.dramevik.capture.document.wrapper.network

import com.dramevik.capture.document.wrapper.adjudication.DelayCounter as CaptureTimer
import java.util.concurrent.TimeUnit

internal class ScanWatchdog(firstPageScanned: () -> Unit, showFeedback: () -> Unit, onCaptureFinish: () -> Unit) {

    private val timeoutSeconds = 5L
    private val intervalMillis = TimeUnit.SECONDS.toMillis(1)

    /**
     * Passes the span and the interval in milliseconds: 5000 and 1000.
     */
    private val watchdogTimer = CaptureTimer(
        TimeUnit.SECONDS.toMillis(timeoutSeconds),
        intervalMillis,
        firstPageScanned
    )


}
