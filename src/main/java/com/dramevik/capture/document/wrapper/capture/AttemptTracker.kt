/*
 * Keeps one shared attempt session; each updateSession call either opens a new group with a random
 * UUID at attempt 1 or advances the current group.
 */
package com.dramevik.capture.document.wrapper.capture

import com.dramevik.capture.document.api.CaptureUseCase
import java.util.Date
import java.util.UUID

object AttemptTracker {
    private var session = AttemptSession()

    // A new attempt group starts when the use case changes or the previous attempt timed out.
    fun updateSession(useCase: CaptureUseCase) {
        val now = Date().time
        session =
            if (!session.isSameUseCase(useCase) || session.isExpired(now)) {
                AttemptSession(useCase, now, UUID.randomUUID().toString())
            } else {
                // Moving the start time forward makes the 30-minute window run from the latest
                // attempt: attempts at 0, 20 and 45 minutes get numbers 1, 2 and 3, while one at
                // 80 minutes opens a new group.
                session.incrementAttemptNumber()
                session.setStartTime(now)
                session
            }
    }

    fun getAttemptGroupUuid(): String = session.attemptGroupUuid

    fun getAttemptNumber(): Int = session.attemptNumber

    fun reset() {
        // The fresh session has no use case, so the next updateSession call always starts a new
        // group.
        session = AttemptSession()
    }
}
