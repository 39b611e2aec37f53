/*
 * Holds the state of one group of capture attempts: its use case, the latest start time, a group
 * id and an attempt counter, which AttemptTracker either advances or replaces.
 */
package com.dramevik.capture.document.wrapper.capture

import com.dramevik.capture.document.api.CaptureUseCase
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class AttemptSession(
    private var useCase: CaptureUseCase? = null,
    private var startTime: Long = 0L,
    val attemptGroupUuid: String = "",
    attemptNumber: Int = 1,
) {
    var attemptNumber: Int = attemptNumber
        private set

    private val timeoutMillis = TimeUnit.MINUTES.toMillis(30)

    /**
     * Uses the absolute gap, so a now earlier than startTime also counts as expired once the two
     * differ by more than 1,800,000 ms.
     */
    fun isExpired(now: Long): Boolean = abs(startTime - now) > timeoutMillis

    /**
     * Compares runtime class names only, so any two instances of one class match, and a session
     * with no use case never matches.
     */
    fun isSameUseCase(useCase: CaptureUseCase): Boolean =
        this.useCase?.let { it::class.java.name == useCase::class.java.name } ?: false

    fun incrementAttemptNumber() {
        attemptNumber++
    }

    fun setStartTime(time: Long) {
        startTime = time
    }
}
