/*
 * Holds the document captures' current attempt group.
 */
package com.dramevik.capturesdk

/** The document captures' current attempt group, shared by their event reporters. */
class SuiteParameters {
    /**
     * Replacing the builder starts a new group id, and the attempt number goes back to 1.
     */
    var captureDataBuilder = DocumentCaptureDataBuilder()

    fun setAttemptNumber(attemptNumber: Int) {
        // Changes only the builder held at the moment of the call.
        captureDataBuilder.attemptNumber = attemptNumber
    }
}
