package com.dramevik.capturesdk

import java.util.UUID

/**
 * The attempts of one capture group: the group's id (sent as the analytics' attempt group) and how
 * many attempts it has seen.
 */
data class AttemptData(
    val attemptCount: String = UUID.randomUUID().toString(),
    var totalAttemptCount: Int = 0
)
