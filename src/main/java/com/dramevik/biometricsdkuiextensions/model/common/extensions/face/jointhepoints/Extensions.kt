/*
 * Adds nested-block setters for the join-the-points settings. The top-level scene setter builds
 * the scene settings, and inside that block the pointer, target, result and feedback setters fill
 * its properties. Each setter runs the caller's block inside a builder function and overwrites the
 * property it targets.
 */
package com.dramevik.biometricsdkuiextensions.model.common.extensions.face.jointhepoints

import com.dramevik.biometricsdkuiextensions.settings.face.FeedbackSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.JoinThePointsResultSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsSceneSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.JoinThePointsSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.PointerSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.TargetSettingsBuilder
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.pointerSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.resultSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.sceneSettings
import com.dramevik.biometricsdkuiextensions.settings.face.jointhepoints.targetSettings
import com.dramevik.biometricsdkuiextensions.settings.jtpFeedbackSettings

fun JoinThePointsSettingsBuilder.scene(fill: JoinThePointsSceneSettingsBuilder.() -> Unit) {
    scene = sceneSettings {
        fill()
    }
}

/**
 * The pointer block's receiver is PointerSettingsBuilder, so the face pulseAnimation extension can
 * be used inside it.
 */
fun JoinThePointsSceneSettingsBuilder.pointer(fill: PointerSettingsBuilder.() -> Unit) {
    pointer = pointerSettings {
        fill()
    }
}

fun JoinThePointsSceneSettingsBuilder.target(fill: TargetSettingsBuilder.() -> Unit) {
    target = targetSettings {
        fill()
    }
}

/**
 * This uses the join-the-points resultSettings builder, so its block gets a
 * JoinThePointsResultSettingsBuilder rather than the face result builder.
 */
fun JoinThePointsSceneSettingsBuilder.result(fill: JoinThePointsResultSettingsBuilder.() -> Unit) {
    resultSettings = resultSettings {
        fill()
    }
}

/**
 * The block receives the face FeedbackSettingsBuilder, so the face background and videoBackground
 * extensions work inside it.
 */
fun JoinThePointsSceneSettingsBuilder.feedback(fill: FeedbackSettingsBuilder.() -> Unit) {
    feedbackSettings = jtpFeedbackSettings {
        fill()
    }
}
