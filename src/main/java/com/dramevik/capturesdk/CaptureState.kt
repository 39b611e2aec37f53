/*
 * Counts attempts per capture group. update starts a new AttemptData, with a new id and a count of
 * zero, whenever the identifier differs from the last one, and then counts the attempt.
 */
package com.dramevik.capturesdk

/**
 * The attempts of the current capture group. A capture with other options than the last one
 * starts a new group.
 */
class CaptureState {
    var current = AttemptData()
    private var optionsIdentifier: Int? = null

    /** Counts an attempt with the options of the given identifier. */
    fun update(identifier: Int) {
        // The first call also starts a group, since the stored identifier begins as null. Example:
        // update(5), update(5), update(7) gives counts 1, 2 and then 1 in a new group.
        if (optionsIdentifier != identifier) {
            optionsIdentifier = identifier
            current = AttemptData()
        }
        current.totalAttemptCount++
    }
}
