/*
 * Finger capture outcome: a liveness verdict and a quality score, with livenessScore deprecated at
 * warning level so existing uses still compile.
 */
package com.dramevik.smartsdk.capture

import kotlin.DeprecationLevel

public data class FingerCaptureResult(
    val livenessResult: FingerLivenessResult,
    @Deprecated(
        message = "As of release 4.31.0, no longer for use. Will be removed in 4.35.0",
        level = DeprecationLevel.WARNING
    )
    val livenessScore: Double,
    val qualityScore: Double
)
