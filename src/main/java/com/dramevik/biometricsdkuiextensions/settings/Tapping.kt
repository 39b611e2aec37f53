/*
 * Two states only; there is no state for a tap still in progress.
 */
package com.dramevik.biometricsdkuiextensions.settings

/**
 * Whether the tapping feedback is showing (a tap was taken) or not.
 */
enum class Tapping {
    NO_TAPPED,
    TAPPED
}
