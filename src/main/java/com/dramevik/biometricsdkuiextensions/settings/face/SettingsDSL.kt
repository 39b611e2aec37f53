/*
 * Each function makes a new builder, runs the given block on it with the builder as receiver, and
 * returns what build makes, so a setting is written as one nested block instead of a chain of
 * setter calls.
 */
package com.dramevik.biometricsdkuiextensions.settings.face

import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedback
import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedbackBuilder

fun captureDelay(fill: CaptureDelaySettingsBuilder.() -> Unit): CaptureDelaySettings =
    CaptureDelaySettingsBuilder().apply(fill).build()

fun deviceVerticalTiltFeedback(fill: DeviceVerticalTiltFeedbackBuilder.() -> Unit): DeviceVerticalTiltFeedback =
    DeviceVerticalTiltFeedbackBuilder().apply(fill).build()

fun resultSettings(fill: ResultSettingsBuilder.() -> Unit): ResultSettings =
    ResultSettingsBuilder().apply(fill).build()
