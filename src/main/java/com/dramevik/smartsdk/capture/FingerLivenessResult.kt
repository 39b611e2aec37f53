/*
 * The same three verdicts as FaceLivenessResult, kept as a separate type.
 */
package com.dramevik.smartsdk.capture

/** What the finger liveness check concluded. */
enum class FingerLivenessResult {
    LIVE,
    FAKE,
    NO_DECISION
}
