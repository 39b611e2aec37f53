/*
 * Holds a finger liveness result: a status string and a deprecated numeric score.
 */
package com.dramevik.smartsdk.analytics

data class FingerLivenessInfo(
    @Deprecated(
        level = DeprecationLevel.WARNING,
        message = "As of release 4.31.0, no longer for use. Will be removed in 4.35.0",
    )
    val score: Double,
    val status: String,
)
