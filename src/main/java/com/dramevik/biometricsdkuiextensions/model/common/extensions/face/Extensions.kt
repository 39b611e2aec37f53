/*
 * Adds nested-block setters to the face-related settings builders, plus a helper that chains two
 * receiver functions. Each setter runs the caller's block inside a builder function and stores the
 * built value in one property of its receiver. That lets a caller write nested blocks such as
 * delay { } or progressBar { } inside a face scene block. Setters that target the same property
 * overwrite each other.
 */
package com.dramevik.biometricsdkuiextensions.model.common.extensions.face

import com.dramevik.biometricsdkuiextensions.settings.DeviceVerticalTiltFeedbackBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.CaptureDelaySettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.FaceSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackBackgroundBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.ResultSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PulseAnimationSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.pulseAnimationSettings
import com.dramevik.biometricsdkuiextensions.settings.face.captureDelay
import com.dramevik.biometricsdkuiextensions.settings.face.deviceVerticalTiltFeedback
import com.dramevik.biometricsdkuiextensions.settings.face.resultSettings
import com.dramevik.biometricsdkuiextensions.settings.feedbackBackground
import com.dramevik.biometricsdkuiextensions.settings.feedbackPassiveVideoBackground
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.FaceOverlaySettingsBuilder
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.ProgressBarSettingsBuilder
import com.dramevik.biometricsdkuiextensions.ui.scene.overlay.progressBarSettings

// Composes two functions: applies f, then g to its result
fun <R> firstAndThenSecond(f: R.() -> R, g: R.() -> R): R.() -> R {
    // f runs on the lambda's own receiver, and its result becomes g's receiver. For example, if f
    // adds 1 and g doubles, a receiver of 3 gives 4 and then 8. g never sees the original
    // receiver.
    return {
        g(f())
    }
}

/**
 * The pointer and target builders each get their own pulseAnimation with the same body, and each
 * writes only its own pulseAnim.
 */
fun PointerSettingsBuilder.pulseAnimation(fill: PulseAnimationSettingsBuilder.() -> Unit) {
    pulseAnim = pulseAnimationSettings {
        fill()
    }
}

fun TargetSettingsBuilder.pulseAnimation(fill: PulseAnimationSettingsBuilder.() -> Unit) {
    pulseAnim = pulseAnimationSettings {
        fill()
    }
}

/**
 * This face-scene result is separate from the join-the-points result extension, which builds a
 * different settings type.
 */
fun FaceSceneSettingsBuilder.result(fill: ResultSettingsBuilder.() -> Unit) {
    resultSettings = resultSettings {
        fill()
    }
}

fun FaceSceneSettingsBuilder.verticalTilt(fill: DeviceVerticalTiltFeedbackBuilder.() -> Unit) {
    verticalTiltFeedback = deviceVerticalTiltFeedback {
        fill()
    }
}

/**
 * background and videoBackground both assign feedbackBackground, so whichever runs last in a
 * feedback block decides the background.
 */
fun FeedbackSettingsBuilder.background(fill: FeedbackBackgroundBuilder.() -> Unit) {
    feedbackBackground = feedbackBackground {
        fill()
    }
}

/**
 * The value is built with feedbackPassiveVideoBackground instead of feedbackBackground.
 */
fun FeedbackSettingsBuilder.videoBackground(fill: FeedbackBackgroundBuilder.() -> Unit) {
    feedbackBackground = feedbackPassiveVideoBackground {
        fill()
    }
}

fun FaceSceneSettingsBuilder.delay(fill: CaptureDelaySettingsBuilder.() -> Unit) {
    captureDelaySettings = captureDelay {
        fill()
    }
}

/**
 * This setter's receiver is the overlay settings builder, not a scene builder.
 */
fun FaceOverlaySettingsBuilder.progressBar(fill: ProgressBarSettingsBuilder.() -> Unit) {
    progressBar = progressBarSettings {
        fill()
    }
}
