/*
 * Three verdicts; NO_DECISION is an outcome of its own beside LIVE and FAKE.
 */
package com.dramevik.smartsdk.capture

/** What the face liveness check concluded. */
enum class FaceLivenessResult {
    LIVE,
    FAKE,
    NO_DECISION
}
