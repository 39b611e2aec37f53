/*
 * A plain enum with no values attached; callers match on the constant itself.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

/**
 * The capture whose feedback texts and background a feedback setting is made for.
 */
enum class FeedbackCapture {
    PASSIVE,
    PASSIVE_VIDEO,
    CR2D,
    SLAM
}
