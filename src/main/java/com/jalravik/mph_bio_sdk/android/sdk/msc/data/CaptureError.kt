/*
 * Reasons a biometric capture fails; documents use the separate DocumentCaptureError instead.
 */
package com.jalravik.mph_bio_sdk.android.sdk.msc.data

/** Why a biometric capture ended without a result. */
enum class CaptureError {
    UNKNOWN,
    BAD_CAPTURE_FINGERS,
    CAPTURE_TIMEOUT,
    CROSSMATCHING_AUTHENTICATION,
    TECHNICAL_ISSUE,
    ABORTED
}
